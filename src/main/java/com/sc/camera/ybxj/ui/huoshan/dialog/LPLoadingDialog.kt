package com.sc.camera.ybxj.ui.huoshan.dialog

import android.content.Context
import android.widget.TextView
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.dialog.LPBaseDialog

/**
 * Loading indicator shown while a request runs; only the screen that showed it dismisses it, so
 * back and outside touches do not.
 */
class LPLoadingDialog(context: Context) : LPBaseDialog(context) {

    override val contentViewId: Int = R.layout.qt_fragment_progress_dialog_wm

    /**
     * 0 keeps the layout's own size.
     */
    override fun setWidthScale(): Float = 0f

    override fun init() {
        setCancelable(false)
        findViewById<TextView>(R.id.tvMessage).setText(R.string.loading)
    }
}
