/*
 * Shows one of four agreement pages in a WebView, chosen by a key passed as the url extra rather
 * than by a real address. onCreate reads the url, title and type extras and sets up the WebView.
 * It then either fetches the agreement config first (type 0) or loads the URL already cached for
 * that key, fetching only when the cache is empty. getAgreement stores each protocol URL in
 * CacheStore under the same key names the activity switches on, and loadWebView reads them back.
 * Opening the user or privacy agreement also sets a persistent clicked flag and may report the
 * click, depending on the channel.
 */
package com.sc.camera.ybxj.ui.webview

import android.content.pm.ActivityInfo
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.androidx.core.CoreManager
import com.androidx.utilcode.CoreAppActivityUtil
import com.androidx.utilcode.CoreMmkvUtils
import com.gyf.immersionbar.ImmersionBar
import com.sc.camera.ybxj.R
import app.config.ApiHosts
import com.sc.camera.ybxj.net.RetrofitClientLP

import app.core.ui.camera.BuildConfig
import app.core.ui.camera.settings.AppConfigPrefs
import app.ui.rx.CacheStore
import com.sc.camera.ybxj.util.LPAppUtils
import app.ui.rx.ImmersiveHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LPH5Activity : AppCompatActivity() {
    /**
     * Holds a page key such as "user_agreement", not an address; it stays null only when the
     * intent has no extras at all, and loadWebView then shows the error page.
     */
    private var url: String? = null

    /**
     * Title extra; when it is non-empty it replaces the page's own title in the header.
     */
    private var title: String? = null

    /**
     * 0, the default, means fetch the agreement config before loading; any other value loads from
     * the cache and fetches only on a miss.
     */
    private var type = 0

    /**
     * The running config fetch, kept so onDestroy can cancel it before the WebView is destroyed.
     */
    private var job: Job? = null

    /**
     * Called each time the loaded page reports its title, so the header follows page changes
     * unless the title extra fixes it.
     */
    val webChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // A missing or blank title extra shows the page's own title.
            if (!TextUtils.isEmpty(readTitle(this@LPH5Activity))) {
                findViewById<TextView>(R.id.tv_title)!!.text = readTitle(this@LPH5Activity)
            }else{
                findViewById<TextView>(R.id.tv_title)!!.text = title
            }

        }
    }


    /**
     * Only SSL errors are overridden; other navigation keeps the default WebViewClient behaviour,
     * which loads links inside this WebView.
     */
    val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            handler?.cancel() // 证书错误时拒绝加载
        }
    }


    /**
     * Must run before any loadUrl so pages load with these clients and settings; initViews calls
     * it before any fetch or load.
     */
    private fun initWebView() {
        val webSetting = findViewById<WebView?>(R.id.webView)!!.settings
        webSetting.javaScriptEnabled = true
        webSetting.domStorageEnabled = true
        findViewById<WebView?>(R.id.webView)!!.webViewClient = webViewClient
        findViewById<WebView?>(R.id.webView)!!.webChromeClient = webChromeClient
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.setAppCacheEnabled(false)
        //缓存

        webSetting.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        //支持缩放
        webSetting.setSupportZoom(true)

        webSetting.useWideViewPort = true
        //缩放比列方式
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        //显示缩放控件
        webSetting.displayZoomControls = true
        //字体默认大小
        webSetting.defaultFontSize = 12
        // Remote inspection of page content is turned on only in debug builds.
        if (BuildConfig.DEBUG) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    private fun loadWebView() {

        if (url != null) {

            when (url) {
                "user_agreement" -> {


                    // The clicked flag is stored before the URL check, so it is set even when the
                    // error page ends up shown.
                    CoreMmkvUtils.set(
                        getString(R.string.core_agreement_is_click),
                        true
                    )   //记录是否已经点击过
                    // Both branches make the same call, so the click is reported when the channel
                    // starts with "lm", contains "xxl-ks", or the pref allows it. Other types than
                    // 0 have reported it in initViews already.
                    if (type == 0 && LPAppUtils.getChannel(this).startsWith("lm")) {
                        CoreManager.reportCoreAgreementClick();
                    } else if (type == 0 && (LPAppUtils.getChannel(this).contains("xxl-ks") || AppConfigPrefs.isAgreementReportEnabled())
                    ) {
                        CoreManager.reportCoreAgreementClick();
                    }


                    // Empty here means the fetch failed or the config held no protocol type 2
                    // entry.
                    if (TextUtils.isEmpty(CacheStore.getString("user_agreement"))) {
                        findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(CacheStore.getString("user_agreement"))
                    }
                }

                "privacy_agreement" -> {

                    CoreMmkvUtils.set(
                        getString(R.string.core_agreement_is_click),
                        true
                    )   //记录是否已经点击过
                    if (type == 0 && LPAppUtils.getChannel(this).startsWith("lm")) {
                        CoreManager.reportCoreAgreementClick();
                    } else if (type == 0 && (LPAppUtils.getChannel(this).contains("xxl-ks") || AppConfigPrefs.isAgreementReportEnabled())
                    ) {
                        CoreManager.reportCoreAgreementClick();
                    }

                    // Filled from protocol type 1 in the config.
                    if (TextUtils.isEmpty(CacheStore.getString("privacy_agreement"))) {
                        findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(CacheStore.getString("privacy_agreement"))
                    }

                }


                ////7 三方sdk产品清单
                "sdk_list_agreement" -> {

                    // Filled from protocol type 7; unlike the two agreements, this page sets no
                    // flag and reports nothing.
                    if (TextUtils.isEmpty(CacheStore.getString("sdk_list_agreement"))) {
                        findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(CacheStore.getString("sdk_list_agreement"))
                    }

                }

                /// 个人信息使用规则
                "detailed_list_agreement" -> {
                    if (TextUtils.isEmpty(CacheStore.getString("detailed_list_agreement"))) {
                        findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(CacheStore.getString("detailed_list_agreement"))
                    }

                }

                else -> {
                    // Any other key, including the empty string that a missing url extra becomes,
                    // shows the error page.
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                }
            }
        } else {
            findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
        }
    }


    /**
     * Fetches the agreement list and ends in loadWebView unless cancelled, so callers do not load
     * the page themselves afterwards.
     */
    private fun getAgreement() {

        // Main dispatcher lets the result reach the WebView without switching threads. The job is
        // cancelled when the activity is destroyed.
        job = CoroutineScope(Dispatchers.Main).launch {

            try {
                val res = RetrofitClientLP(ApiHosts.APP_API_TYPE).service.getAgreementConfig()
                if (res.code == 200) {
                    if (res.data != null) {
                        // 协议类型：1 隐私政策，2 用户协议，7 三方sdk产品清单，8 详细清单
                        for (datumBean in res.data!!) {
                            // Example: items (1, A) and (2, B) store A under privacy_agreement and
                            // B under user_agreement; items of any other type are ignored, and a
                            // later item of the same type overwrites an earlier one.
                            if (datumBean != null && datumBean.protocolType != null && datumBean.protocolType == 1) {
                                CacheStore.putString("privacy_agreement",datumBean.protocolUrl)
                            }

                            if (datumBean != null && datumBean.protocolType != null && datumBean.protocolType == 2) {
                                CacheStore.putString("user_agreement",datumBean.protocolUrl)
                            }
                            if (datumBean != null && datumBean.protocolType != null && datumBean.protocolType == 7) {
                                CacheStore.putString("sdk_list_agreement",datumBean.protocolUrl)
                            }
                            if (datumBean != null && datumBean.protocolType != null && datumBean.protocolType == 8) {
                                CacheStore.putString("detailed_list_agreement",datumBean.protocolUrl)
                            }
                        }

                    }
                }

                // This runs on success, on a non-200 code and (below) on any exception but a
                // cancellation. So the view is loaded, with whatever URLs the cache holds from
                // this or earlier fetches.
                reloadWebView(this@LPH5Activity)

            }catch (e: Exception){
                // A CancellationException comes from onDestroy cancelling the job while the
                // activity is being torn down, so no reload is tried then.
                if (e !is CancellationException) reloadWebView(this@LPH5Activity)
            }

        }


    }

    /**
     * The layout must be set before initData, because initViews looks up its views with non-null
     * assertions.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        try {

            // Any exception from requesting portrait is swallowed, so the screen keeps its current
            // orientation and startup continues.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        } catch (e: Exception) {
        }
        CoreAppActivityUtil.getInstance().addActivity(this)

        initImmersionBar()
        initData()
    }

    override fun onDestroy() {
        // Cancelling first keeps a late fetch result from calling loadWebView on the WebView
        // destroyed just below.
        job?.cancel()
        findViewById<WebView?>(R.id.webView)?.pauseTimers()
        findViewById<WebView?>(R.id.webView)?.destroy()
        super.onDestroy()

    }

    /**
     * The back key finishes the page, and the event still goes on to super for its own handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode){
            KeyEvent.KEYCODE_BACK->{
                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }



    override fun onResume() {
        super.onResume()
        // resumeTimers is process-wide and affects every WebView, not just this one; onDestroy
        // pauses them again.
        findViewById<WebView?>(R.id.webView)!!.resumeTimers()
        findViewById<WebView?>(R.id.webView)!!.onResume()
    }

    /**
     * A missing url or title becomes an empty string and a missing type becomes 0, so url is null
     * only when there were no extras.
     */
    fun getBundleExtras(extras: Bundle) {
        url = extras.getString("url", "")
        title = extras.getString("title", "")
        type = extras.getInt("type", 0)
    }

    fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.white)
            .init()
    }

    /**
     * Runs after the extras are read, since both the type check and the key switch depend on them.
     */
    fun initViews() {


        val topLayout = findViewById<RelativeLayout>(R.id.rl_top)!!
        ImmersiveHelper.fitTopView(this, topLayout)
        ImmersiveHelper.setImmersive(this, true)

        initWebView()
        if (type == 0) {
            getAgreement()
        } else {


            // There is no branch for an unknown or empty key, so with a non-zero type such a key
            // leaves the WebView blank rather than showing the error page.
            when (url) {
                "user_agreement" -> {


                    // With a non-zero type and an empty cache, loadWebView sets the flag again
                    // after the fetch but does not report the click again.
                    CoreMmkvUtils.set(
                        getString(R.string.core_agreement_is_click),
                        true
                    )   //记录是否已经点击过
                    // Unlike loadWebView, this report needs no type check, because this branch
                    // runs only for a non-zero type.
                    if (LPAppUtils.getChannel(this).startsWith("lm")) {
                        CoreManager.reportCoreAgreementClick();
                    } else if (LPAppUtils.getChannel(this).contains("xxl-ks") || AppConfigPrefs.isAgreementReportEnabled()
                    ) {
                        CoreManager.reportCoreAgreementClick();
                    }

                    if (TextUtils.isEmpty(CacheStore.getString("user_agreement"))) {

                        // On a cache miss the fetch both fills the cache and loads the page
                        // through loadWebView.
                        getAgreement()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(CacheStore.getString("user_agreement"))

                    }

                }

                "privacy_agreement" -> {

                    CoreMmkvUtils.set(
                        getString(R.string.core_agreement_is_click),
                        true
                    )   //记录是否已经点击过
                    if (LPAppUtils.getChannel(this).startsWith("lm")) {
                        CoreManager.reportCoreAgreementClick();
                    } else if (LPAppUtils.getChannel(this).contains("xxl-ks") || AppConfigPrefs.isAgreementReportEnabled()
                    ) {
                        CoreManager.reportCoreAgreementClick();
                    }

                    if (TextUtils.isEmpty(CacheStore.getString("privacy_agreement"))) {

                        getAgreement()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(CacheStore.getString("privacy_agreement"))

                    }

                }


                ////7 三方sdk产品清单
                "sdk_list_agreement" -> {

                    if (TextUtils.isEmpty(CacheStore.getString("sdk_list_agreement"))) {

                        getAgreement()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(CacheStore.getString("sdk_list_agreement"))

                    }

                }

                /// 个人信息使用规则
                "detailed_list_agreement" -> {
                    if (TextUtils.isEmpty(CacheStore.getString("detailed_list_agreement"))) {

                        getAgreement()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(CacheStore.getString("detailed_list_agreement"))
                    }



                }
            }

        }
        // Listeners are attached while a fetch may still be running, so the back arrow works
        // during loading.
        initListeners()
    }

    fun initListeners() {
        findViewById<ImageView?>(R.id.iv_back)!!
            .setOnClickListener { onBackClick(this, it) }
    }

    private fun getLayoutId(): Int {
        return R.layout.qt_app_web_activity_wm
    }

    private fun initData() {
        val extras = intent.extras
        if (extras != null) {
            getBundleExtras(extras)
        }

        initViews()
    }


    /**
     * Helpers take the activity explicitly; readTitle and reloadWebView let the Chrome client and
     * the fetch coroutine reach the private title and loadWebView.
     */
    companion object {

        @JvmStatic
        fun readTitle(webviewBrowser: LPH5Activity): String? {
            return webviewBrowser.title
        }

        fun reloadWebView(webviewBrowser: LPH5Activity) {
            webviewBrowser.loadWebView()
        }


        /**
         * Tapping the back arrow finishes the activity, the same as the back key.
         */
        fun onBackClick(webviewBrowser: LPH5Activity, view: View) {
            //点击事件
            webviewBrowser.finish()
        }

    }


}
