/*
 * Shows a fixed about-us screen with a title, the app version and a back button that closes the
 * activity, using the layout from setLayoutId.
 */
package com.sc.camera.ybxj.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.base.LPBaseActivity
import app.ui.rx.BuildConfig
import app.ui.rx.ImmersiveHelper

//关于我们
class LPAboutUsActivity : LPBaseActivity() {

    /**
     * Fits the top bar to the screen before turning on immersive mode, then fills the title and
     * the version text, with the version name prefixed by V.
     */
    override fun initD() {
        ImmersiveHelper.fitTopView(this, findViewById<RelativeLayout>(R.id.rl_top))
        ImmersiveHelper.setImmersive(this)
        //标题简写
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        //版本号简写
        findViewById<TextView>(R.id.tv_version).text = "V" + BuildConfig.getAppVersionName()
    }

    /**
     * Only the back listener is set here; all text is filled in by initD.
     */
    override fun initV(savedInstanceState: Bundle?) {
        //返回
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun setLayoutId() = R.layout.qt_activity_about_us_wm


}
