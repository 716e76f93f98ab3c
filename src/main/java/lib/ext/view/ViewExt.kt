package lib.ext.view

import android.view.View
import androidx.annotation.DrawableRes

/** Sets a drawable or color resource as the background (0 clears it). */
fun View.setBackgroundRes(@DrawableRes resId: Int) = setBackgroundResource(resId)
