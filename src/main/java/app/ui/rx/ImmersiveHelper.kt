package app.ui.rx

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * Status bar helper: one op fits a top view under the status bar, the other makes the status bar
 * transparent with dark or light icons.
 */
object ImmersiveHelper {

    /**
     * Pads the top view by the status bar height (ImmersionBar grows a fixed-height view by the same
     * amount and applies this only once per view).
     */
    @JvmStatic
    fun fitTopView(activity: Activity, view: View) {
        ImmersionBar.setTitleBar(activity, view)
    }

    @JvmStatic
    @JvmOverloads
    fun setImmersive(activity: Activity, dark: Boolean = true) {
        ImmersionBar.with(activity)
            .transparentStatusBar()
            .statusBarDarkFont(dark)
            .init()
    }
}
