/*
 * Builds the two-step account-cancellation prompt: a dialog at 0.8 width scale with a native ad in
 * its container, whose title, body and confirm label depend on the step passed in. init fills the
 * text for that step and then wires both buttons. A caller registers an OnClickListen through
 * setSureListen. A confirm tap calls that listener and then dismisses; cancel only dismisses.
 */
package com.sc.camera.ybxj.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.text.Html
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.click.showNativeAd
import app.ui.click.clickWithTrigger
import com.sc.camera.ybxj.R

class LPDeleteDialog(context: Context, private val step: Int) : LPBaseDialog(context) {
    override val contentViewId: Int
        get() = R.layout.qt_dialog_delete

    /**
     * Both animation hooks return null, so this dialog supplies no enter or exit AnimatorSet of
     * its own.
     */
    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    /**
     * Casts the host context to Activity, so a dialog built on a non-Activity context throws
     * ClassCastException here, before any text is set.
     */
    override fun init() {
        (getHostContext() as Activity).showNativeAd(findViewById<FrameLayout>(R.id.fl_container))
        // Step 1 is the final confirmation; any other step shows the initial warning
        if (step == 1) {
            findViewById<TextView>(R.id.tv_sure).text = "确定"
            findViewById<TextView>(R.id.tv_title).text = "确认注销"
            // Html.fromHtml turns the font tag into a colour span, so only the phrase inside it
            // shows in red.
            findViewById<TextView>(R.id.tv_content).text =
                Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息</font>，一旦删除将不可恢复，请确认是否注销")
        } else {
            findViewById<TextView>(R.id.tv_sure).text = "注销"
            findViewById<TextView>(R.id.tv_title).text = "注销提示"
            findViewById<TextView>(R.id.tv_content).text =
                Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理")
        }

        // The listener runs before dismiss, while the dialog is still showing; with no listener
        // set, the tap just closes the dialog.
        findViewById<TextView>(R.id.tv_sure).clickWithTrigger {
            onClickListen?.onSure()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).clickWithTrigger {
            dismiss()
        }
    }

    /**
     * Public and nullable, so assigning it directly has the same effect as setSureListen.
     */
    var onClickListen: OnClickListen? = null
    fun setSureListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    interface OnClickListen {
        fun onSure()
    }
}
