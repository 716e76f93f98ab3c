package com.sc.camera.ybxj.ui.login

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import app.core.ui.camera.settings.PrefKeys
import app.ui.click.isPhoneNumber
import app.ui.rx.CacheStore
import app.ui.rx.ImmersiveHelper
import app.ui.rx.ToastUtils
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.base.LPBaseVMActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Phone login: an SMS code is asked for (sendAuthSms), then phone and code log in (phoneLoginAccount).
 * A success stores the login (is_login, token, phone) so checkLogin lets its callers on, and closes
 * with RESULT_OK.
 */
class CDLoginPhoneActivityZY : LPBaseVMActivity<LoginViewModel>() {

    override fun initVM(): LoginViewModel = getViewModel()

    override fun startObserve() {
        viewModel.sms.observe(this, Observer { ToastUtils.showToast("验证码已发送") })
        viewModel.userBean.observe(this, Observer { bean ->
            CacheStore.put(PrefKeys.isLogin, true)
            CacheStore.put(PrefKeys.loginToken, bean?.token)
            CacheStore.put(PrefKeys.loginPhone, phone())
            ToastUtils.showToast("登录成功")
            setResult(Activity.RESULT_OK)
            finish()
        })
        viewModel.userBeanError.observe(this, Observer { ToastUtils.showToast(it ?: "登录失败") })
    }

    override fun setLayoutId(): Int = R.layout.qt_activity_login_phone

    override fun initV(bundle: Bundle?) {
        ImmersiveHelper.fitTopView(this, findViewById<RelativeLayout>(R.id.rl_top))
        ImmersiveHelper.setImmersive(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_send_code).setOnClickListener {
            if (!isPhoneNumber(phone())) {
                ToastUtils.showToast("请输入正确的手机号码")
                return@setOnClickListener
            }
            viewModel.getSMS(HashMap(), phone(), PrefKeys.ybxj)
        }
        findViewById<TextView>(R.id.tv_login).setOnClickListener {
            val code = findViewById<EditText>(R.id.et_code).text.toString().trim()
            if (!isPhoneNumber(phone())) {
                ToastUtils.showToast("请输入正确的手机号码")
            } else if (code.isEmpty()) {
                ToastUtils.showToast("请输入验证码")
            } else {
                viewModel.login(HashMap(), phone(), code)
            }
        }
    }

    override fun initD() {
    }

    private fun phone(): String = findViewById<EditText>(R.id.et_phone).text.toString().trim()
}
