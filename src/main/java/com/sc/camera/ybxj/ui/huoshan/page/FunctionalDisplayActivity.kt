/*
 * Shows an introduction page for one photo feature, chosen by the integer "type" extra, and then
 * leads on to picture selection. initV reads the extra once into intentType, fills the title, the
 * message and the Lottie view from a fixed set of cases, and binds the back and use buttons.
 * Tapping use runs a camera-permission step and then a storage request. Their last callback, or
 * any result for REQUEST_CODE_ALL_FILES in onActivityResult, calls toEditType, which passes the
 * same intentType on and closes this page. The Lottie view is paused and played again with the
 * page's pause and resume, and cancelled on destroy.
 */
package com.sc.camera.ybxj.ui.huoshan.page

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.sc.camera.ybxj.R
import app.ui.click.cameraPermissions
import app.ui.click.checkPermissions
import app.ui.click.requestPermissions
import app.ui.click.storagePermissions
import app.ui.click.REQUEST_CODE_ALL_FILES
import app.permission.dialog.PermissionTipDialog
import app.ui.rx.CacheStore
import app.ui.rx.ClickBinder
import app.ui.rx.ImmersiveHelper
import com.sc.camera.ybxj.ui.base.LPBaseActivity
import com.sc.camera.ybxj.ui.huoshan.camera.LPSelectPictureBaseVMActivity

class FunctionalDisplayActivity : LPBaseActivity() {

    /** 权限说明弹窗 */
    private var wmPermissionsDialog: PermissionTipDialog? = null

    /**
     * Every view ID looked up in this class must exist in this layout. Views are fetched with
     * findViewById on each call instead of being kept in fields, so the lifecycle methods reach
     * the same Lottie view that initV set up.
     */
    override fun setLayoutId(): Int = R.layout.activity_functional_display

    override fun initD() {

    }

    override fun initV(savedInstanceState: Bundle?) {
        // Both flags are written as true every time initV runs, before the extra is read,
        // whichever feature is shown.
        CacheStore.put("isFirst", true)
        CacheStore.put("isFirst1", true)
        ImmersiveHelper.fitTopView(this, findViewById<LinearLayout>(R.id.ll_functional_display_all))

        // The two click bindings are also inside this check, so without an intent neither button
        // gets a handler and intentType stays 1.
        if (intent != null){
            // A missing extra gives 1, the comic-face case. A value outside 1 to 9 and 20 to 23,
            // for example 10, matches no branch: the title, message and animation keep what the
            // layout defines, yet toEditType still passes 10 on.
            intentType = intent.getIntExtra("type",1)
            when(intentType) {
                // 漫画脸
                1 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "漫画脸"
                    findViewById<TextView>(R.id.functional_display_message).text = "一键生成专属你的漫画神颜"
                    // Each animated case follows this pattern. The images folder is set before
                    // setAnimation so the JSON's image assets are resolved from that assets
                    // folder, and then playback starts. A new feature needs its own folder holding
                    // images and data.json.
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).apply {
                        imageAssetsFolder = "display_mhl/images"
                        setAnimation("display_mhl/data.json")
                        playAnimation()
                    }
                }
                // 老照片修复
                2 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "老照片修复"
                    findViewById<TextView>(R.id.functional_display_message).text = "无损修复高清画质，还原你记忆中的色彩"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).apply {
                        imageAssetsFolder = "display_lzp/images"
                        setAnimation("display_lzp/data.json")
                        playAnimation()
                    }
                }
                // 智能变美
                3 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "智能变美"
                    findViewById<TextView>(R.id.functional_display_message).text = "智能匹配美颜数值，质感人像一键get"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).apply {
                        imageAssetsFolder = "display_znbm/images"
                        setAnimation("display_znbm/data.json")
                        playAnimation()
                    }

                }
                // 人像年龄变换
                4 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "人像年龄变换"
                    findViewById<TextView>(R.id.functional_display_message).text = "时光穿梭机，搭乘AI算法遇见不同时期的你"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).apply {
                        imageAssetsFolder = "display_nlbh/images"
                        setAnimation("display_nlbh/data.json")
                        playAnimation()
                    }
                }
                // 活照片
                5 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "活照片"
                    findViewById<TextView>(R.id.functional_display_message).text = "智能图片插帧功能，让你的图片“动”起来"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).apply {
                        imageAssetsFolder = "display_hzp/images"
                        setAnimation("display_hzp/data.json")
                        playAnimation()
                    }
                }
                // 智能抠图
                6 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "智能抠图"
                    findViewById<TextView>(R.id.functional_display_message).text = "智能抠图，发丝级细节处理"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).apply {
                        imageAssetsFolder = "display_rxkt/images"
                        setAnimation("display_rxkt/data.json")
                        playAnimation()
                    }
                }
                // 人像融合
                7 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "人像融合"
                    findViewById<TextView>(R.id.functional_display_message).text = "趣味玩法 秒变人脸"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).apply {
                        imageAssetsFolder = "display_rxrh/images"
                        setAnimation("display_rxrh/data.json")
                        playAnimation()
                    }
                }
                // 百变发型
                8 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "百变发型"
                    findViewById<TextView>(R.id.functional_display_message).text = "百变造型，超多发型随心换！"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).apply {
                        imageAssetsFolder = "display_bbfx/images"
                        setAnimation("display_bbfx/data.json")
                        playAnimation()
                    }
                }

                // 希区柯克镜头
                9 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "希区柯克"
                    findViewById<TextView>(R.id.functional_display_message).text = "电影级希区柯克变焦镜头 一键演绎科幻大片"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).apply {
                        imageAssetsFolder = "display_xqkk/images"
                        setAnimation("display_xqkk/data.json")
                        playAnimation()
                    }
                }
                // 风格转换
                20 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "风格转换"
                    findViewById<TextView>(R.id.functional_display_message).text = "转换图片风格，打造艺术效果"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).apply {
                        imageAssetsFolder = "display_fgzh/images"
                        setAnimation("display_fgzh/data.json")
                        playAnimation()
                    }
                }
                // 图片增强
                21 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "图片增强"
                    findViewById<TextView>(R.id.functional_display_message).text = "提升图片质量，打造大片质感"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).apply {
                        imageAssetsFolder = "display_txzq/images"
                        setAnimation("display_txzq/data.json")
                        playAnimation()
                    }
                }
                // 人像特效
                22 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "人像特效"
                    findViewById<TextView>(R.id.functional_display_message).text = "多种风格特效，自拍更吸睛"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).apply {
                        imageAssetsFolder = "display_rxtx/images"
                        setAnimation("display_rxtx/data.json")
                        playAnimation()
                    }
                }
                // 图片评分
                23 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "图片评分"
                    findViewById<TextView>(R.id.functional_display_message).text = "AI智能打分，精确解析图片质量"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).apply {
                        // Case 23 shows a static mipmap through the Lottie view instead of loading
                        // an animation, so this feature gets no composition. The play, pause and
                        // cancel calls in the lifecycle methods still run on the same view.
                        setImageResource(R.mipmap.display_tppf)
                    }
                }
            }

            // 返回按钮
            ClickBinder.bindClick(findViewById<ImageView>(R.id.functional_display_back), object : ClickBinder.ClickAction {
                override fun run() {
                    // Closes only this page, without setting a result.
                    finish()
                }
            })

            // 立即使用按钮
            ClickBinder.bindClick(findViewById<TextView>(R.id.tv_functional_display_immediate_use), object : ClickBinder.ClickAction {
                override fun run() {
                    // Nothing navigates on the tap itself; the selection page opens only from the
                    // permission callbacks or from onActivityResult.
                    checkAndRequestPermission()
                }

            })

        }

    }

    /**
     * Declared below initV but initialised when the activity is constructed, so it holds 1 until
     * initV overwrites it. It is the only value toEditType forwards.
     */
    private var intentType = 1

    /** 跳转到选图页面 */
    private fun toEditType() {
        val intent = Intent(this@FunctionalDisplayActivity, LPSelectPictureBaseVMActivity::class.java)
        // The numeric code chosen in initV is passed on unchanged under the "type" key, and
        // isCameraToGallery is always false from this page.
        intent.putExtra("type", intentType)
        intent.putExtra("isCameraToGallery", false)
        startActivity(intent)
        // Finishing right after starting the selection page removes this page from the back stack,
        // so going back from the selection page does not return here. Both the permission callback
        // and onActivityResult lead here, and each call starts one selection page.
        finish()
    }

    /**
     * 权限检查，通过后跳转到选图页面
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // The selection page opens only after this tip-and-request step and the second
        // storage request below have both called back.
        checkPermissions(
            true,
            cameraPermissions,
            2
        ) {
            // This runs only inside the callback of the camera step, so storage is requested after
            // camera. toEditType is called only from this innermost callback.
            requestPermissions(storagePermissions, 2) {
                toEditType()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The super call comes first so the base class sees every result before this page reacts
        // to its own request code.
        super.onActivityResult(requestCode, resultCode, data)
        // Only REQUEST_CODE_ALL_FILES triggers navigation here. The result code and data are not
        // checked, so any result for that code opens the selection page.
        if (requestCode == REQUEST_CODE_ALL_FILES) {
            // The navigation is handed to runOnUiThread rather than started directly from this
            // callback.
            runOnUiThread {
                toEditType()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs after super.onDestroy and stops the playback that initV and onResume started.
        findViewById<LottieAnimationView>(R.id.lottie_functional_display).cancelAnimation()
    }

    override fun onPause() {
        super.onPause()
        // Paused whenever the page loses focus, and played again in onResume, also after a pause
        // without a stop such as a permission prompt.
        findViewById<LottieAnimationView>(R.id.lottie_functional_display).pauseAnimation()
    }

    override fun onResume() {
        // For case 23 this play call reaches a view that was given only a static image.
        super.onResume()
        // Plays the animation paused in onPause when the page comes back.
        findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
    }

}
