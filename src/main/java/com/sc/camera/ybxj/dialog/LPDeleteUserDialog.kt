/*
 * Shows a consent-withdrawal dialog at 0.8 width scale with a native ad in its container. init
 * wires the buttons and builds the body through LPSpanUtils, inserting the app_name string
 * resource at three points. Confirm calls the registered OnClickListen, if any, and then
 * dismisses; cancel only dismisses.
 */
package com.sc.camera.ybxj.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.click.showNativeAd
import app.ui.click.clickWithTrigger
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.util.LPSpanUtils

class LPDeleteUserDialog(mContext: Context) : LPBaseDialog(
    mContext
) {
    override val contentViewId: Int
        get() = R.layout.qt_dialog_delete_user

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun init() {
        (mContext as Activity).showNativeAd(findViewById<FrameLayout>(R.id.fl_container))
        // onSure runs first, so the listener sees the dialog still showing; a null listener leaves
        // only the dismiss.
        findViewById<TextView>(R.id.tv_sure).clickWithTrigger {
            onClickListen?.onSure()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).clickWithTrigger {
            dismiss()
        }
        // The segments are appended in call order, and the app name is read from resources each
        // time init runs. The chain ends with show().
        LPSpanUtils.create(findViewById<TextView>(R.id.tv_content))
            .append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
            .append(context.getString(R.string.app_name))
            .append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
            .append(context.getString(R.string.app_name))
            .append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
            .append(context.getString(R.string.app_name))
            .append("的服务。确定撤销?")
            .show()
    }


    var onClickListen: OnClickListen? = null
    fun setSureListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    /**
     * A separate type from LPDeleteDialog.OnClickListen, so an implementation of one cannot be
     * passed to the other dialog's setSureListen.
     */
    interface OnClickListen {
        fun onSure()
    }
}
