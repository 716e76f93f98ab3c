/*
 * Shows a tip dialog at a width scale of 0.8, with null for both animation hooks. On init it puts
 * a native ad into fl_container, and the bt_cancle button dismisses the dialog.
 */
package com.sc.camera.ybxj.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.click.showNativeAd
import com.sc.camera.ybxj.R

class LPMarkLocationTipDialog(context: Context) : LPBaseDialog(context) {
    override val contentViewId: Int = R.layout.qt_dialog_mark_location_tip
    var tcontext: Context? = context

    @SuppressLint("SetTextI18n")
    override fun init() {
        // The dialog must be constructed with an Activity context, because this cast throws for
        // any other kind of Context.
        val mActivity = tcontext as Activity
        val fl_container = findViewById<FrameLayout>(R.id.fl_container)
        mActivity.showNativeAd(fl_container)
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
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
