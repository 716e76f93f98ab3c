package com.sc.camera.ybxj.ui.huoshan.dialog

import android.content.Context
import android.widget.TextView
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.dialog.LPBaseDialog

/**
 * Tells the user the result has been saved; the button or a touch outside closes it.
 */
class SuccessfullySavedDialog(context: Context) : LPBaseDialog(context) {

    override val contentViewId: Int = R.layout.dialog_successfully_saved

    override fun setWidthScale(): Float = 0.8f

    override fun init() {
        setCanceledOnTouchOutside(true)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener { dismiss() }
    }
}
