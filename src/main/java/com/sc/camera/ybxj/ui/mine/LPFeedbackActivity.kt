/*
 * Runs a feedback form screen: the user picks a feedback kind from a radio group, types content
 * and an 11-digit mobile number, and submits. The chosen kind lives in feedbackType. initV seeds
 * it from the launching intent and onFeedbackTypeChecked updates it; submitFeedback reads it when
 * building the LPFeedback. Submission goes through FeedbackViewModel, and onSubmitResult toasts
 * the string it posts to feedback, then closes the screen. A separate dialog lets the user copy a
 * fixed string to the clipboard.
 */
package com.sc.camera.ybxj.ui.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.model.LPFeedback
import com.sc.camera.ybxj.ui.base.LPBaseVMActivity
import com.sc.camera.ybxj.viewmodel.FeedbackViewModel

import java.util.regex.Pattern

import org.koin.androidx.viewmodel.ext.android.getViewModel

import app.ui.rx.BuildConfig
import app.ui.rx.CacheStore
import app.ui.rx.DeviceUtils
import app.ui.rx.ImmersiveHelper
import app.ui.rx.ValueChecks
import app.ui.rx.ToastUtils

/**
 * Bound to FeedbackViewModel through the base class generic parameter; the instance itself comes
 * from initVM.
 */
class LPFeedbackActivity : LPBaseVMActivity<FeedbackViewModel>() {
    /**
     * Created on the first showContact and reused after that, so repeated taps show the same
     * Dialog instance.
     */
    private var contactDialog: Dialog? = null
    /**
     * Sent with the feedback as 1, 2, 3 or 99 by the radio handler; it keeps the intent value
     * until the user changes the selection.
     */
    var feedbackType = 1 // 默认为建议

    /**
     * Koin resolves the view model, so its dependencies come from the Koin module graph.
     */
    override fun initVM(): FeedbackViewModel {
        return getViewModel<FeedbackViewModel>()
    }

    override fun startObserve() {
        // Every string the view model posts is treated as the final outcome: onSubmitResult toasts
        // it and finishes the activity, whatever the message says.
        viewModel.feedback.observe(this, Observer { result: String -> this.onSubmitResult(result) })
    }

    override fun setLayoutId(): Int {
        return R.layout.qt_activity_feedback_wm
    }

    override fun initD() {
    }

    /**
     * Accepts exactly 11 digits: a 1, then 3 to 9, then nine more digits. For example 13812345678
     * passes, and 12812345678 fails at the second digit. A null argument makes Pattern.matcher
     * throw, and the catch turns that into false.
     */
    fun isMobileNO(mobiles: String?): Boolean {
        var flag = false
        try {
            val regex = "^1[3-9]\\d{9}$"
            val p = Pattern.compile(regex)
            val m = p.matcher(mobiles)
            flag = m.matches()
        } catch (e: Exception) {
            flag = false
        }
        return flag
    }

    override fun initV(savedInstanceState: Bundle?) {
        // Runs on every creation of the screen, writing true under the key isFirst1 in CacheStore.
        CacheStore.put("isFirst1", true)
        // 获取传递的反馈类型参数，默认为建议
        feedbackType = intent.getIntExtra("feedbackType", 1)

        // The radio listener is attached further down, so checking rb_ts here fires no callback.
        // The title and the four text colours are therefore set by hand to match what
        // onFeedbackTypeChecked does for type 2.
        if (feedbackType == 2) {
            findViewById<TextView>(R.id.tv_title).text = "投诉"
            findViewById<RadioButton>(R.id.rb_ts).isChecked = true
            findViewById<RadioButton>(R.id.rb_jy)
                .setTextColor(this.resources.getColor(R.color.color_888888))
            findViewById<RadioButton>(R.id.rb_ts)
                .setTextColor(this.resources.getColor(R.color.color_383838))
            findViewById<RadioButton>(R.id.rb_gz)
                .setTextColor(this.resources.getColor(R.color.color_888888))
            findViewById<RadioButton>(R.id.rb_qt)
                .setTextColor(this.resources.getColor(R.color.color_888888))
        }

        // 设置沉浸式状态栏
        ImmersiveHelper.fitTopView(this, findViewById<ConstraintLayout>(R.id.rl_top))
        ImmersiveHelper.setImmersive(this)

        // 初始化视图事件
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v: View? -> this.closeActivity(v) }
        val inputEt = findViewById<EditText>(R.id.et_idea)
        inputEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Reads the field's current length rather than s. At 200 characters or more every
                // edit shows the toast, including deletions that stay at or above 200, such as
                // going from 205 down to 204. The watcher only warns; it does not cut the text.
                val length = findViewById<EditText>(R.id.et_idea).getText().length
                if (length >= 200) {
                    ToastUtils.showToast("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        val editText = findViewById<EditText>(R.id.et_phone)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        // 反馈类型选择
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
            this.onFeedbackTypeChecked(
                group, checkedId
            )
        }
        // 返回按钮
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v: View? -> this.onBackClicked(v) }
        // 提交按钮
        findViewById<TextView>(R.id.tv_commit).setOnClickListener { v: View? -> this.submitFeedback(v) }
        // 联系客服
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener { v: View? -> this.onContactClicked(v) }
    }

    private fun onBackClicked(view: View?) {
        this.finish()
    }

    /**
     * Keeps feedbackType and the text colours in step with the checked button: the checked one
     * gets color_383838 and the other three get color_888888. Any other id leaves both untouched.
     */
    private fun onFeedbackTypeChecked(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rb_ts -> {
                this.feedbackType = 2 // 投诉
                findViewById<RadioButton>(R.id.rb_jy)
                    .setTextColor(this.resources.getColor(R.color.color_888888))
                findViewById<RadioButton>(R.id.rb_ts)
                    .setTextColor(this.resources.getColor(R.color.color_383838))
                findViewById<RadioButton>(R.id.rb_gz)
                    .setTextColor(this.resources.getColor(R.color.color_888888))
                findViewById<RadioButton>(R.id.rb_qt)
                    .setTextColor(this.resources.getColor(R.color.color_888888))
            }

            R.id.rb_jy -> {
                this.feedbackType = 1 // 建议
                findViewById<RadioButton>(R.id.rb_jy)
                    .setTextColor(this.resources.getColor(R.color.color_383838))
                findViewById<RadioButton>(R.id.rb_ts)
                    .setTextColor(this.resources.getColor(R.color.color_888888))
                findViewById<RadioButton>(R.id.rb_gz)
                    .setTextColor(this.resources.getColor(R.color.color_888888))
                findViewById<RadioButton>(R.id.rb_qt)
                    .setTextColor(this.resources.getColor(R.color.color_888888))
            }

            R.id.rb_qt -> {
                this.feedbackType = 99 // 其他
                findViewById<RadioButton>(R.id.rb_jy)
                    .setTextColor(this.resources.getColor(R.color.color_888888))
                findViewById<RadioButton>(R.id.rb_ts)
                    .setTextColor(this.resources.getColor(R.color.color_888888))
                findViewById<RadioButton>(R.id.rb_gz)
                    .setTextColor(this.resources.getColor(R.color.color_888888))
                findViewById<RadioButton>(R.id.rb_qt)
                    .setTextColor(this.resources.getColor(R.color.color_383838))
            }

            R.id.rb_gz -> {
                this.feedbackType = 3 // 故障
                findViewById<RadioButton>(R.id.rb_jy)
                    .setTextColor(this.resources.getColor(R.color.color_888888))
                findViewById<RadioButton>(R.id.rb_ts)
                    .setTextColor(this.resources.getColor(R.color.color_888888))
                findViewById<RadioButton>(R.id.rb_gz)
                    .setTextColor(this.resources.getColor(R.color.color_383838))
                findViewById<RadioButton>(R.id.rb_qt)
                    .setTextColor(this.resources.getColor(R.color.color_888888))
            }
        }
    }

    /**
     * Validation runs in a fixed order. First the phone must be 11 characters and pass isMobileNO,
     * otherwise the wrong-number toast shows. Then the trimmed content must be non-empty. Only
     * when both pass is the LPFeedback built and handed to the view model. Example: phone
     * 13812345678 with content of only spaces trims to empty and stops at the content toast.
     */
    private fun submitFeedback(view: View?) {
        // 验证手机号
        if (findViewById<EditText>(R.id.et_phone).getText().toString().length == 11 && isMobileNO(
                findViewById<EditText>(
                    R.id.et_phone
                ).getText().toString()
            )
        ) {
            // 验证是否为空
            val trimIdea = findViewById<EditText>(R.id.et_idea).getText().toString().trim { it <= ' ' }
            // Trimming drops every char at or below a space, so content made only of spaces, tabs
            // or line breaks counts as empty.
            if (ValueChecks.isEmpty(trimIdea)) {
                ToastUtils.showToast("反馈内容或者联系人不能为空")
                return
            }
            val trimPhone = findViewById<EditText>(R.id.et_phone).getText().toString().trim { it <= ' ' }
            if (ValueChecks.isEmpty(trimPhone) || findViewById<EditText>(
                    R.id.et_phone
                ).getText().toString().length != 11
            ) {
                ToastUtils.showToast("反馈内容或者联系人不能为空")
                return
            }
        } else {
            ToastUtils.showToast("请输入正确的手机号码")
            return
        }

        // 构建反馈对象
        val feedback = LPFeedback().apply {
            appSource = "ybxj"
            appVersion = BuildConfig.getAppVersionName() // 应用版本
            deviceId = DeviceUtils.getDeviceId()  //设备信息
            // The fields are read again here with the same trim, so the sent values match what was
            // validated above.
            content = findViewById<EditText>(R.id.et_idea).getText().toString().trim { it <= ' ' }
            contactInformation = findViewById<EditText>(R.id.et_phone).getText().toString().trim { it <= ' ' }
            // The qualified this is needed because inside apply the bare name feedbackType would
            // resolve to the LPFeedback property.
            feedbackType = this@LPFeedbackActivity.feedbackType
        }

        // Nothing is returned here; the outcome arrives through the feedback observer registered
        // in startObserve.
        viewModel.submitFeedback(feedback)
    }

    private fun onSubmitResult(message: String) {
        ToastUtils.showToast(message)
        this.finish()
    }

    private fun onContactClicked(view: View?) {
        this.showContact()
    }

    private fun closeActivity(view: View?) {
        this.finish()
    }

    private fun showContact() {
        if (contactDialog == null) {
            contactDialog = Dialog(this, R.style.DialogTheme2)
        }
        // setContentView runs on every call, so the dialog's views are replaced and both listeners
        // are bound again each time it is shown.
        contactDialog!!.setContentView(R.layout.qt_dialog_kf_wm)

        val fockView = contactDialog!!.findViewById<View>(R.id.iv_fock)
        fockView.setOnClickListener { view: View? -> this.dismissContactDialog(view) }

        val copyView = contactDialog!!.findViewById<View>(R.id.tv_copy)
        copyView.setOnClickListener { view: View? -> this.copyQqNumber(view) }

        // Touching outside the dialog closes it, as does tapping the iv_fock view.
        contactDialog!!.setCanceledOnTouchOutside(true)
        contactDialog!!.show()
    }

    private fun copyQqNumber(view: View?) {
        val clip =
            this.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // The clip holds a fixed literal; Label is only the clip's description and is not part of
        // the copied text.
        val clipData = ClipData.newPlainText("Label", "123456789")
        clip.setPrimaryClip(clipData)
        Toast.makeText(this.application, "复制成功", Toast.LENGTH_SHORT).show()
    }

    private fun dismissContactDialog(view: View?) {
        // The !! holds because this listener exists only on views of a dialog that showContact has
        // already created.
        contactDialog!!.dismiss()
    }
}
