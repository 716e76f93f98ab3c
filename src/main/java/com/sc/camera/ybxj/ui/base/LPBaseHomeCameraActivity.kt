/*
 * Follows the same lifecycle as LPBaseActivity: onCreate sets the theme before super.onCreate,
 * inflates setLayoutId, requests portrait, registers with CoreAppActivityUtil, styles the bars and
 * runs initV then initD. It differs in initImmersionBar, which sets a white status bar with dark
 * icons instead of setting the navigation bar colour. One LPDiaFragment is reused for progress
 * until dismissProgressDialog clears it. findCachedView stores found views by id.
 */
package com.sc.camera.ybxj.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.androidx.utilcode.CoreAppActivityUtil
import com.gyf.immersionbar.ImmersionBar
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.home.LPDiaFragment

abstract class LPBaseHomeCameraActivity : AppCompatActivity() {
    var progressDialog: LPDiaFragment? = null

    open fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(R.color.color_ffffff)
            .init()
    }

    /**
     * initV runs before initD; bundle is null on first creation.
     */
    open fun initActivity(bundle: Bundle?) {
        initV(bundle)
        initD()
    }

    fun dismissProgressDialog(){
        if(progressDialog != null)
        {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    fun showProgressDialog(@StringRes resId: Int) {
        if (progressDialog != null) {
            // An existing dialog instance is reused rather than a second one being created.
            progressDialog?.showProgressDialog(supportFragmentManager, resId, false)
        } else {
            progressDialog = LPDiaFragment.newInstance()
            progressDialog?.showProgressDialog(supportFragmentManager, resId, false)
        }
    }

    abstract fun initD()

    abstract fun initV(bundle: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(getAppTheme())
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        try {
            // Failures of the orientation request are swallowed so the rest of onCreate still
            // runs.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } catch (e: Exception) {
        }
        CoreAppActivityUtil.getInstance().addActivity(this)
        initImmersionBar()
        initActivity(savedInstanceState)
    }

    private var viewCache: MutableMap<Int, View> = mutableMapOf()
    open fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Calls CoreAppActivityUtil's finishActivity for this activity, the counterpart of the
        // addActivity call in onCreate.
        CoreAppActivityUtil.getInstance().finishActivity(this)
    }

    fun getAppTheme(): Int {
        return R.style.AppTheme
    }

    open fun findCachedView(layoutResId: Int): View? {
        val view = viewCache[layoutResId] ?: findViewById<View?>(layoutResId)?.also {
            viewCache[layoutResId] = it
        }
        return view
    }

    abstract fun setLayoutId(): Int
}
