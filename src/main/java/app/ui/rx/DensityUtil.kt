package app.ui.rx

import android.content.res.Resources

object DensityUtil {

    /** dp to pixels, rounded, with the display density. */
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
