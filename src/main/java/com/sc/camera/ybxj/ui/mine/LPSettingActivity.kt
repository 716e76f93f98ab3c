package com.sc.camera.ybxj.ui.mine

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import app.ad.dialog.CommonTipDialog
import app.core.ui.camera.settings.PrefKeys
import app.ui.rx.BuildConfig
import app.ui.rx.CacheStore
import app.ui.rx.ImmersiveHelper
import app.ui.rx.ToastUtils
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.dialog.LPDeleteDialog
import com.sc.camera.ybxj.dialog.LPDeleteUserDialog
import com.sc.camera.ybxj.dialog.LPMineDeleteDialog
import com.sc.camera.ybxj.model.LPUpdateBean
import com.sc.camera.ybxj.model.LPUpdateRequest
import com.sc.camera.ybxj.ui.base.LPBaseVMActivity
import com.sc.camera.ybxj.ui.webview.LPH5Activity
import com.sc.camera.ybxj.viewmodel.MainViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Settings: About, the four agreement pages, feedback, the update check, clearing the cache, account
 * cancellation (two confirmations) and withdrawing consent (clears all stored data and closes the app).
 */
class LPSettingActivity : LPBaseVMActivity<MainViewModel>() {

    override fun initVM(): MainViewModel = getViewModel()

    /** The view model only answers when there is a newer version; otherwise it toasts itself. */
    override fun startObserve() {
        viewModel.data.observe(this, Observer { bean: LPUpdateBean? ->
            bean ?: return@Observer
            val dialog = CommonTipDialog(this, "发现新版本 V" + bean.versionName, bean.updateDesc ?: "", confirmText = "立即更新")
            dialog.setConfirmListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bean.updateUrl))) }
            dialog.show()
        })
    }

    override fun setLayoutId(): Int = R.layout.qt_activity_setting

    override fun initV(bundle: Bundle?) {
        ImmersiveHelper.fitTopView(this, findViewById<RelativeLayout>(R.id.rl_top))
        ImmersiveHelper.setImmersive(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        onClick(R.id.tv_about) { startActivity(Intent(this, LPAboutUsActivity::class.java)) }
        onClick(R.id.tv_user_agreement) { openPage(PrefKeys.userAgreement, "用户协议") }
        onClick(R.id.tv_privacy_agreement) { openPage(PrefKeys.privacyAgreement, "隐私政策") }
        onClick(R.id.tv_sdk_list) { openPage(PrefKeys.sdkListAgreement, "第三方SDK清单") }
        onClick(R.id.tv_detailed_list) { openPage(PrefKeys.detailedListAgreement, "个人信息收集清单") }
        onClick(R.id.tv_feedback) { startActivity(Intent(this, LPFeedbackActivity::class.java)) }
        onClick(R.id.tv_update) {
            viewModel.getMainUpdate(LPUpdateRequest(PrefKeys.ybxj, BuildConfig.getAppVersionName()))
        }
        onClick(R.id.tv_clear_cache) {
            val dialog = LPMineDeleteDialog(this)
            dialog.setOnSelectButtonListener(object : LPMineDeleteDialog.OnSelectQuitListener {
                override fun onConfirm() {
                    cacheDir.listFiles()?.forEach { it.deleteRecursively() }
                    ToastUtils.showToast("清除成功")
                }
            })
            dialog.show()
        }
        onClick(R.id.tv_cancel_account) { cancelAccount(0) }
        onClick(R.id.tv_withdraw) {
            val dialog = LPDeleteUserDialog(this)
            dialog.setSureListen(object : LPDeleteUserDialog.OnClickListen {
                override fun onSure() {
                    CacheStore.clear()
                    finishAffinity()
                }
            })
            dialog.show()
        }
    }

    override fun initD() {
    }

    /** Step 0 warns, step 1 confirms; only the confirmed step drops the stored login. */
    private fun cancelAccount(step: Int) {
        val dialog = LPDeleteDialog(this, step)
        dialog.setSureListen(object : LPDeleteDialog.OnClickListen {
            override fun onSure() {
                if (step == 0) {
                    cancelAccount(1)
                    return
                }
                CacheStore.put(PrefKeys.isLogin, null)
                CacheStore.put(PrefKeys.loginToken, null)
                CacheStore.put(PrefKeys.loginPhone, null)
                ToastUtils.showToast("注销成功")
            }
        })
        dialog.show()
    }

    private fun openPage(url: String, title: String) {
        startActivity(Intent(this, LPH5Activity::class.java).putExtra("url", url).putExtra("title", title))
    }

    private fun onClick(id: Int, action: () -> Unit) {
        findViewById<TextView>(id).setOnClickListener { action() }
    }
}
