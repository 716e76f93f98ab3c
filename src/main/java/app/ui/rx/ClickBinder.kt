/*
 * Turns view clicks into an RxBinding stream and throttles it, so only the first click in each
 * time window runs the callback.
 */
package app.ui.rx

import android.view.View
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit

object ClickBinder {

    interface ClickAction { fun run() }

    @JvmField
    var action: ClickAction? = null

    fun bindThrottledClick(
        target: View,
        intervalMs: Long = 500L,
        callback: ClickAction
    ) {
        // With the default 500 ms window, clicks at 0, 300 and 600 ms run the callback at 0 and
        // 600 ms.
        RxView.clicks(target)
            .throttleFirst(intervalMs, TimeUnit.MILLISECONDS)
            .subscribe {
                callback.run()
            }
    }

    fun bindClick(target: View, callback: ClickAction) {
        RxView.clicks(target)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                callback.run()
            }
    }

}
