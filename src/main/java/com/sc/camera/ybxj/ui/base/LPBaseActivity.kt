/*
 * Base for portrait activities. onCreate applies the app theme, inflates the subclass layout,
 * requests portrait, registers with CoreAppActivityUtil, styles the system bars and then runs
 * initV followed by initD. One LPDiaFragment progress dialog is kept in progressDialog and reused
 * across show calls until it is dismissed. Views looked up by id are stored in viewCache.
 * Subclasses supply setLayoutId, initV and initD, and because onCreate runs them in this order,
 * both init methods run after the content view exists.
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

abstract class LPBaseActivity : AppCompatActivity() {
    var progressDialog: LPDiaFragment? = null

    open fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.color000000)
            .init()
    }

    /**
     * initV runs before initD so initD can use the extras and views initV has set up; bundle is
     * null on first creation.
     */
    open fun initActivity(bundle: Bundle?) {
        initV(bundle)
        initD()
    }

    fun dismissProgressDialog(){
        if(progressDialog != null)
        {
            progressDialog?.dismiss()
            // Dropping the reference makes the next showProgressDialog create a fresh instance.
            progressDialog = null
        }
    }

    fun showProgressDialog(@StringRes resId: Int) {
        if (progressDialog != null) {
            progressDialog?.showProgressDialog(supportFragmentManager, resId, false)
        } else {
            progressDialog = LPDiaFragment.newInstance()
            progressDialog?.showProgressDialog(supportFragmentManager, resId, false)
        }
    }

    abstract fun initD()

    abstract fun initV(bundle: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so the window and the inflated views pick it
        // up.
        setTheme(getAppTheme())
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        try {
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
        CoreAppActivityUtil.getInstance().finishActivity(this)
    }

    fun getAppTheme(): Int {
        return R.style.AppTheme
    }

    open fun findCachedView(layoutResId: Int): View? {
        // Only non-null results are cached, so an id that is not in the layout is searched again
        // on each call.
        val view = viewCache[layoutResId] ?: findViewById<View?>(layoutResId)?.also {
            viewCache[layoutResId] = it
        }
        return view
    }

    abstract fun setLayoutId(): Int
}
