/*
 * Shows a failure notice at 80% of the width, places a native ad in its frame container and closes
 * when the cancel text is tapped.
 */
package com.sc.camera.ybxj.ui.huoshan.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.click.showNativeAd
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.dialog.LPBaseDialog

class LPRXMHFailDialog(context: Context) : LPBaseDialog(context) {

    var tcontext: Context? = context
    override val contentViewId: Int = R.layout.dialog_rxmh_fail

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun setWidthScale(): Float = 0.8f

    @SuppressLint("SetTextI18n")
    override fun init() {
        // 宿主为 Activity 时才填充容器
        (getDialogContext() as Activity?)?.let {
            it.showNativeAd(findViewById<FrameLayout>(R.id.fl_container))
        }
        // Dismissing is the only action wired in this dialog.
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener { dismiss() }
    }
}
