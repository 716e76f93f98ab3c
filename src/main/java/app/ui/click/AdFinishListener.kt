/*
 * Clears all pending mainHandler tasks when the started run succeeds or finishes; finishing also
 * runs the given callback.
 */
package app.ui.click

import com.androidx.support.callback.LuckResultListener

/**
 * 广告回调
 */
class AdFinishListener(private val callback: (() -> Unit)?) :
    LuckResultListener() {
    override fun onFinish() {
        mainHandler.removeCallbacksAndMessages(null)
        callback?.invoke()
    }

    override fun onSuccess() {
        mainHandler.removeCallbacksAndMessages(null)
    }
}
