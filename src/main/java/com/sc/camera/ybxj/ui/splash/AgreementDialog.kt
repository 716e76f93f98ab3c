package com.sc.camera.ybxj.ui.splash

import android.app.Activity
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.dialog.LPBaseDialog
import com.sc.camera.ybxj.ui.webview.LPH5Activity

/**
 * First-run agreement prompt of the splash screen. Its links open the user agreement and the privacy
 * policy in LPH5Activity; it can only be left through agree or refuse.
 */
class AgreementDialog(private val activity: Activity, private val callback: ClickCallback) :
    LPBaseDialog(activity) {

    interface ClickCallback {
        fun onAgree()
        fun onRefuse()
    }

    override val contentViewId: Int
        get() = R.layout.qt_dialog_agreement

    override fun init() {
        setCancelable(false)
        val appName = context.getString(R.string.app_name)
        val text = SpannableStringBuilder("欢迎使用$appName！我们依据相关法律法规收集、使用您的个人信息。使用前请您仔细阅读并同意")
        appendLink(text, "《用户协议》", "user_agreement", "用户协议")
        text.append("和")
        appendLink(text, "《隐私政策》", "privacy_agreement", "隐私政策")
        text.append("。点击“同意并继续”即表示您已阅读并同意上述条款。")
        val content = findViewById<TextView>(R.id.tv_content)
        content.text = text
        content.movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            dismiss()
            callback.onAgree()
        }
        findViewById<TextView>(R.id.tv_refuse).setOnClickListener {
            dismiss()
            callback.onRefuse()
        }
    }

    private fun appendLink(text: SpannableStringBuilder, label: String, url: String, title: String) {
        val start = text.length
        text.append(label)
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                activity.startActivity(
                    Intent(activity, LPH5Activity::class.java).putExtra("url", url).putExtra("title", title)
                )
            }
        }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    companion object {
        fun show(activity: Activity, callback: ClickCallback): AgreementDialog =
            AgreementDialog(activity, callback).also { it.show() }
    }
}
