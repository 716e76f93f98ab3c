/*
 * Splash screen that waits for user consent, then requests remote configuration and either shows
 * an SDK splash ad or moves on to LPMainActivity after a delay. initV caches the agreement links
 * and shows the consent dialog. Agreeing, or consent stored earlier, leads to next(). next() and
 * the config callback getAllConfigFinish() are coordinated through isGetLASwitch and isLoaSplash,
 * so whichever runs second chooses between loadSplash() and a 2000 ms delay. A 5000 ms task posted
 * in next() opens the main screen if nothing else has done so.
 */
package com.sc.camera.ybxj.ui.splash

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.widget.FrameLayout
import com.androidx.core.CoreManager
import com.androidx.core.listener.NetCallBack
import com.androidx.support.callback.LuckResultListener
import com.androidx.support.utils.LuckBuilder
import com.androidx.support.utils.LuckManager
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.app.LPMyApplication
import app.core.ui.camera.settings.AppConfigPrefs
import app.ad.dialog.PermissionDialog
import app.config.ApiHosts
import com.sc.camera.ybxj.net.RetrofitClientLP
import com.sc.camera.ybxj.ui.LPMainActivity
import com.sc.camera.ybxj.ui.base.LPBaseActivity
import app.ui.rx.CacheStore
import com.sc.camera.ybxj.util.LPAppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivityZs : LPBaseActivity(){

    /**
     * Every schedule of mGoMainTask goes through this handler, so removeCallbacks here cancels any
     * pending jump.
     */
    private val handler = Handler()

    private val mHandler = Handler(Looper.getMainLooper())
    private var isShowSplash = false
    private var permissionDialog: PermissionDialog? = null

    /**
     * FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing LPMainActivity, and finishing
     * removes the splash so Back cannot return to it.
     */
    private val mGoMainTask = Runnable {
        val intent = Intent(this, LPMainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * Set to true once the config callback has run; next() reads it to see whether the splash
     * decision can be made right away.
     */
    private var isGetLASwitch: Boolean? = false
    /**
     * Set to true by next() when the config has not arrived yet, so getAllConfigFinish() makes the
     * splash decision itself.
     */
    private var isLoaSplash: Boolean? = false

    /**
     * 读取配置信息
     */
    private fun getAccountInfro(){
        // Two requests with separate callbacks: the first stores only the "ak"/"sk" pair and the
        // second only "bd_ak"/"bd_sk".
        KeyInfro.getAcccount("ybxj", false, "example_vendor",object :
            AccountCallBack() {
            override fun zijieInfro(ak: String?, sk: String?) {
                CacheStore.put("ak",ak)
                CacheStore.put("sk",sk)
            }
        })
        KeyInfro.getAcccount("ybxj", false, "example_vendor",object :AccountCallBack(){
            override fun baiduInfro(ak: String?, sk: String?) {
                CacheStore.put("bd_ak", ak)
                CacheStore.put("bd_sk", sk)
            }
        })

    }

    /**
     * 获取协议列表
     */
    private fun getAgreementList(){
        // For this channel the four links are fixed and no network request is made.
        if(LPAppUtils.getChannel(this).equals("baidu")){
            CacheStore.put("privacy_agreement","https://h5.vendor.example/protocol-config/ybxj/11c5841ce4ff4217a9a84b9db7e4cd87.html")
            CacheStore.put("user_agreement","https://h5.vendor.example/protocol-config/ybxj/6930df9d675940d88a95b96a458a711f.html")
            CacheStore.put("sdk_list_agreement","https://h5.vendor.example/protocol-config/ybxj/422d7ea39afe448898c771c2d5652ef5.html")
            CacheStore.put("detailed_list_agreement","https://h5.vendor.example/protocol-config/ybxj/30e43258fc7541edb9b37721a28d9364.html")
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
             try{
                 val response = RetrofitClientLP(ApiHosts.APP_API_TYPE).service.getAgreementConfig()
                 // On a non-200 code or null data nothing is written, and any exception is
                 // dropped, so links cached earlier stay in place.
                 if(response.code == 200 && response.data != null){
                     response.data?.forEach {
                         it?.let{
                             // Only types 1, 2, 7 and 8 are stored; other types and null entries
                             // are skipped, and a repeated type overwrites the earlier URL.
                             when(it.protocolType){
                                 1 -> CacheStore.put("privacy_agreement",it.protocolUrl) // 隐私
                                 2 -> CacheStore.put("user_agreement",it.protocolUrl)//协议
                                 7 -> CacheStore.put("sdk_list_agreement",it.protocolUrl) // SDK列表
                                 8 -> CacheStore.put("detailed_list_agreement",it.protocolUrl)// 详细页面
                             }
                        }
                     }
                 }
             }catch (e : Exception){
             }
        }
    }
    /**
     * 官匣请求初始化配置
     */
    private fun getZMAllConfig(){

        // For these channels no config is requested, so getAllConfigFinish() never runs and
        // isGetLASwitch stays false. Only the 5000 ms task from next() then opens the main screen.
        if (LPAppUtils.getChannel(this).startsWith("lm") || LPAppUtils.getChannel(this).contains("xxl-ks")){
            return
        }
        CoreManager.requestAllConfig(object : NetCallBack() {
            override fun finish() {
                // The SDK is initialised before getAllConfigFinish(), so loadSplash() can use it;
                // preloading comes after the decision.
                LuckManager.getInstance().initLuckSDK(applicationContext)
                getAllConfigFinish()
                LuckManager.getInstance().preLoad(this@SplashActivityZs)
            }
        })
    }

    /**
     * SDK加载闪屏
     */
    private fun loadSplash() {
        // Cancels the pending fallback jump so the ad is not cut off; the listener below then
        // takes over navigation.
        handler.removeCallbacks(mGoMainTask)

        LuckBuilder.Builder(this,CoreManager.findCoreEntryByPositionId(CoreManager.decode(CoreManager.LUCK_SPLASH)))
            .addContainer(findViewById<FrameLayout>(R.id.fl_container))
            .addPreload(true)

            .addLuckResultListener(object : LuckResultListener(){
                // Records that an ad was actually shown, which decides how onFinish navigates.
                override fun onSuccess() {
                    super.onSuccess()
                    isShowSplash = true
                }

                // After a shown ad the main screen opens at once; otherwise it opens after 2000
                // ms.
                override fun onFinish() {
                    if (isShowSplash){
                        val intent = Intent(this@SplashActivityZs, LPMainActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        this@SplashActivityZs.startActivity(intent)
                        this@SplashActivityZs.finish()
                    }else{
                        handler.postDelayed(mGoMainTask, 2000)
                    }
                }

            })
            .builder().start()
    }

    /**
     * 检查核心标记
     */
    private fun setReportAndBj() {
        CoreManager.isCoreMarker()
    }

    /**
     * 配置请求完成
     */
    private fun getAllConfigFinish(){
        isGetLASwitch = true
        // Decides only if next() has already passed its check and set isLoaSplash. If this
        // callback runs inside requestAllConfig before next() reaches that check, next() sees
        // isGetLASwitch set and decides there instead.
        if (isLoaSplash!!){
            if (CoreManager.getCoreAllIsShow() && CoreManager.isCoreTagApp()){
                loadSplash()
            }else{
                handler.removeCallbacks(mGoMainTask)
                handler.postDelayed(mGoMainTask, 2000)
            }
        }

    }


    @SuppressLint("MissingSuperCall")
    override fun onDestroy() {
        super.onDestroy()
        // Drops pending jumps so a destroyed splash does not start LPMainActivity later.
        mHandler.removeCallbacksAndMessages(null)
        handler.removeCallbacks(mGoMainTask)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed so the user cannot leave the splash; other keys get the default
        // handling.
        if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            //判断用户是否点击了“返回键”
            return true //禁止使用返回键
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initD() {

    }
    override fun setLayoutId(): Int {
        return R.layout.qt_activity_splash_wm
    }
    /**
     * Called only once consent is stored or given; it starts the config and account requests.
     */
    fun next(){

        getZMAllConfig()

        getAccountInfro()
        permissionDialog?.dismiss()
        setReportAndBj()
        // Fallback: if nothing else navigates within 5000 ms, the main screen opens.
        handler.postDelayed(mGoMainTask, 5000)
        // 检查是否激活
        CoreManager.deviceCoreActive()
        // The config has already finished, so decide now: show the splash ad, or replace the 5000
        // ms fallback with a 2000 ms one.
        if (isGetLASwitch!!){
            isLoaSplash = false
            if (CoreManager.getCoreAllIsShow() && CoreManager.isCoreTagApp()){
                loadSplash()
            }else{
                handler.removeCallbacks(mGoMainTask)
                handler.postDelayed(mGoMainTask, 2000)
            }
        }else{
            // The config is not back yet; getAllConfigFinish() will make the same decision when it
            // arrives.
            isLoaSplash = true
        }
    }


    override fun initV(savedInstanceState: Bundle?) {

        // Links are requested before, and independently of, the consent check.
        getAgreementList()
        if (!AppConfigPrefs.isAgreed()){
            AgreementDialog.show(this,object : AgreementDialog.ClickCallback{
                override fun onAgree() {
                    AppConfigPrefs.setAgreed(true)
                    // Same channel rule as getZMAllConfig: these channels skip the click report
                    // and the SDK init.
                    if (LPAppUtils.getChannel(this@SplashActivityZs).startsWith("lm") || LPAppUtils.getChannel(this@SplashActivityZs).contains("xxl-ks")){

                    }else{
                        if (CacheStore.getFlag("agreementDialogIsClick")){
                            CoreManager.reportCoreAgreementClick()
                        }
                        // For the remaining channels the SDK is initialised only after consent has
                        // been stored.
                        LPMyApplication.getApp().initSdk()
                    }
                    next()
                }

                override fun onRefuse() {
                    // Refusing closes the splash without calling next(), so no config or account
                    // requests start.
                    finish()
                }

            })
        }else{
            next()
        }
    }

}
