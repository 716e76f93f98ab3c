/*
 * Shows a dialog that loads a native ad into its container and closes from either its button or
 * close icon, giving the base dialog a 0.8 width scale and no enter or exit animation.
 */
package com.sc.camera.ybxj.dialog

import android.app.Activity
import android.content.Context
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import app.ui.click.showNativeAd
import com.sc.camera.ybxj.R

class LPTakeCameraUseDialog constructor(context: Context) : LPBaseDialog(context) {
    override val contentViewId: Int = R.layout.qt_dialog_take_camera_use_wm
    var tcontext: Context? = context

    /**
     * The cast requires an Activity context; any other Context throws ClassCastException here.
     */
    override fun init() {
        (tcontext as Activity).showNativeAd(findViewById<FrameLayout>(R.id.fl_a_container))
        findViewById<Button>(R.id.bt_konw).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

}
