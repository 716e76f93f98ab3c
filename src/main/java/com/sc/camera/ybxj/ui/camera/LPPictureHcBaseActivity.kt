/*
 * Shows a chosen photo under a loading animation, sends it to a remote image service for a
 * transform picked by type, saves the returned image and hands its path to the next screen. initV
 * reads the "type" and "imageUri" extras and starts the animation. initD tries to refresh the
 * access token, then compressAndRequest shrinks the source file, Base64-encodes it and calls one
 * get* request method. Each request decodes the returned image, stores it as savePath and calls
 * updateUi; errors show a toast and finish. The unlock tap navigates only once savePath is set.
 */
package com.sc.camera.ybxj.ui.camera

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.model.LPComicBean
import com.sc.camera.ybxj.net.RetrofitClientLP
import com.sc.camera.ybxj.ui.base.LPBaseActivity
import app.config.ApiHosts
import app.ui.rx.CacheStore
import app.ui.rx.ClickBinder
import com.sc.camera.ybxj.util.ImageFileUtils
import app.ui.rx.ImmersiveHelper
import app.ui.rx.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener
import java.io.File
import java.net.UnknownHostException
import java.util.LinkedHashMap

class LPPictureHcBaseActivity : LPBaseActivity() {
    /**
     * Path of the stored result image; it stays null until a request succeeds, and while it is
     * null the unlock tap does nothing.
     */
    var savePath: String? = null
    var mImageUri: String? = null
    var sourceImageUri: String? = null
    var requestJob: Job? = null
    var configs: LPComicBean? = null
    /**
     * Chooses both the request (1 selfieAnime, 2 transferStyle, 3 dehaze) and the next screen;
     * initV sets it from the "type" extra, which also defaults to 1.
     */
    var type = 1
    private val mHandler = Handler()

    /**
     * Remembers the source URI, shows it in iv_picture through Glide and starts the xjsm.json
     * Lottie animation, which stays up until updateUi pauses and hides it.
     */
    private fun toCreateComicImage(imageUri: String) {
        mImageUri = imageUri
        Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture))
        findViewById<LottieAnimationView>(R.id.iv_composition).apply {
            setAnimation("xjsm.json")
            playAnimation()
        }
    }

    /**
     * The whole body sits inside savePath?.let, so a tap before any request has finished neither
     * navigates nor finishes the screen.
     */
    private fun toPictureComposition() {
        savePath?.let { path ->
            when (type) {
                // Types 1 and 2 share the result screen; type 3 goes to the enhance screen, which
                // also receives the original source URI as "firstImage". Any other type starts
                // nothing but still reaches finish().
                1,2 -> startActivity(
                    Intent(this, LPResultCameraBaseActivity::class.java).apply {
                        putExtra("savePath", path)
                    }
                )
                3 -> startActivity(
                    Intent(this, LPImgEnhanceBaseActivity::class.java).apply {
                        putExtra("savePath", path)
                        putExtra("firstImage", sourceImageUri)
                    }
                )
            }
            // Runs whenever savePath is set, whatever the type, so this screen closes behind the
            // one it opened.
            finish()
        }

    }

    /**
     * Stops the animation, cancels the current request job and clears every callback and message
     * queued on mHandler, since a null token matches all of them.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<LottieAnimationView>(R.id.iv_composition).cancelAnimation()
        requestJob?.cancel()
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 网络请求 - AI 风格转换
     */
    fun getStyleTransfer(map: MutableMap<String, Any>) {
        // Runs on the main dispatcher and is stored in requestJob so that onDestroy can cancel it.
        // Each call overwrites the reference, so only the most recent job is cancelled.
        requestJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService = RetrofitClientLP(ApiHosts.BAIDU_AI_TYPE).service
                configs = apiService.transferStyle(map)
                // A response whose log_id equals 18 skips the let, so ?: finish() closes the
                // screen with no toast. Otherwise let yields Unit from updateUi, so the elvis
                // branch never fires after a success. If configs is null, the !! throws and the
                // generic catch below reports failure.
                configs!!.takeIf { it.log_id != 18L }?.let {
                    // The image field is Base64 text: it is decoded to bytes and then to a Bitmap.
                    // ImageFileUtils.store writes it out, and the path it returns becomes savePath
                    // before updateUi reveals the result.
                    val bitmap = ImageFileUtils.decodeBitmap(ImageFileUtils.decodeBase64(it.image))
                    savePath = ImageFileUtils.store(bitmap, this@LPPictureHcBaseActivity)
                    updateUi()
                } ?: finish()
            } catch (e: UnknownHostException) {
                ToastUtils.showToast("请检查网络")
                finish()
            } catch (e: Exception) {
                ToastUtils.showToast("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * 网络请求 - 对比度增强
     */
    fun getContrastEnhance(map: MutableMap<String, Any>) {
        // Same flow as getStyleTransfer against enhanceContrast; it also overwrites requestJob and
        // configs.
        requestJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService = RetrofitClientLP(ApiHosts.BAIDU_AI_TYPE).service
                configs = apiService.enhanceContrast(map)
                configs!!.takeIf { it.log_id != 18L }?.let {
                    val bitmap = ImageFileUtils.decodeBitmap(ImageFileUtils.decodeBase64(it.image))
                    savePath = ImageFileUtils.store(bitmap, this@LPPictureHcBaseActivity)
                    updateUi()
                } ?: finish()
            } catch (e: UnknownHostException) {
                ToastUtils.showToast("请检查网络")
                finish()
            } catch (e: Exception) {
                ToastUtils.showToast("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * 网络请求 - 图像拉伸恢复
     */
    fun getStretchRestore(map: MutableMap<String, Any>) {
        // Same flow as getStyleTransfer, calling restoreStretch.
        requestJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService = RetrofitClientLP(ApiHosts.BAIDU_AI_TYPE).service
                configs = apiService.restoreStretch(map)
                configs!!.takeIf { it.log_id != 18L }?.let {
                    val bitmap = ImageFileUtils.decodeBitmap(ImageFileUtils.decodeBase64(it.image))
                    savePath = ImageFileUtils.store(bitmap, this@LPPictureHcBaseActivity)
                    updateUi()
                } ?: finish()
            } catch (e: UnknownHostException) {
                ToastUtils.showToast("请检查网络")
                finish()
            } catch (e: Exception) {
                ToastUtils.showToast("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * 网络请求 - 图像去雾
     */
    fun getDehaze(map: MutableMap<String, Any>) {
        // Same flow as getStyleTransfer, calling dehaze; compressAndRequest uses it for type 3.
        requestJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService = RetrofitClientLP(ApiHosts.BAIDU_AI_TYPE).service
                configs = apiService.dehaze(map)
                configs!!.takeIf { it.log_id != 18L }?.let {
                    val bitmap = ImageFileUtils.decodeBitmap(ImageFileUtils.decodeBase64(it.image))
                    savePath = ImageFileUtils.store(bitmap, this@LPPictureHcBaseActivity)
                    updateUi()
                } ?: finish()
            } catch (e: UnknownHostException) {
                ToastUtils.showToast("请检查网络")
                finish()
            } catch (e: Exception) {
                ToastUtils.showToast("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * 网络请求 - 图像上色
     */
    fun getColourize(map: MutableMap<String, Any>) {
        // Same flow as getStyleTransfer, calling colourize.
        requestJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService = RetrofitClientLP(ApiHosts.BAIDU_AI_TYPE).service
                configs = apiService.colourize(map)
                configs!!.takeIf { it.log_id != 18L }?.let {
                    val bitmap = ImageFileUtils.decodeBitmap(ImageFileUtils.decodeBase64(it.image))
                    savePath = ImageFileUtils.store(bitmap, this@LPPictureHcBaseActivity)
                    updateUi()
                } ?: finish()
            } catch (e: UnknownHostException) {
                ToastUtils.showToast("请检查网络")
                finish()
            } catch (e: Exception) {
                ToastUtils.showToast("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * 网络请求 - 照片动漫化
     */
    fun getSelfieAnime(map: MutableMap<String, Any>) {
        // Same flow as getStyleTransfer, calling selfieAnime; compressAndRequest uses it for type
        // 1.
        requestJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService = RetrofitClientLP(ApiHosts.BAIDU_AI_TYPE).service
                configs = apiService.selfieAnime(map)
                configs!!.takeIf { it.log_id != 18L }?.let {
                    val bitmap = ImageFileUtils.decodeBitmap(ImageFileUtils.decodeBase64(it.image))
                    savePath = ImageFileUtils.store(bitmap, this@LPPictureHcBaseActivity)
                    updateUi()
                } ?: finish()
            } catch (e: UnknownHostException) {
                ToastUtils.showToast("请检查网络")
                finish()
            } catch (e: Exception) {
                ToastUtils.showToast("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * 网络请求 - 图像处理
     */
    fun getQualityEnhance(map: MutableMap<String, Any>) {
        // Same flow as getStyleTransfer, calling enhanceImageQuality.
        requestJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService = RetrofitClientLP(ApiHosts.BAIDU_AI_TYPE).service
                configs = apiService.enhanceImageQuality(map)
                configs!!.takeIf { it.log_id != 18L }?.let {
                    val bitmap = ImageFileUtils.decodeBitmap(ImageFileUtils.decodeBase64(it.image))
                    savePath = ImageFileUtils.store(bitmap, this@LPPictureHcBaseActivity)
                    updateUi()
                } ?: finish()
            } catch (e: UnknownHostException) {
                ToastUtils.showToast("请检查网络")
                finish()
            } catch (e: Exception) {
                ToastUtils.showToast("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * 隐藏加载动画
     */
    fun updateUi() {
        // Within this class it is called only after savePath has been stored, so the title row it
        // shows appears once a result file exists. The animation is paused before its view is
        // hidden.
        findViewById<LottieAnimationView>(R.id.iv_composition).pauseAnimation()
        findViewById<LottieAnimationView>(R.id.iv_composition).visibility = View.GONE
        findViewById<TextView>(R.id.tv_composition_tip).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_title_top).visibility = View.VISIBLE
    }

    /**
     * 初始化数据
     *
     * The Baidu access token that the requests read from CacheStore is fetched first (with the
     * baidu keys the key service gave, see AppApi.getAccessToken) and stored under "access_token";
     * when the fetch fails the stored one is used.
     */
    override fun initD() {
        // The job is kept in requestJob, so destroying the screen during the token fetch cancels
        // it before compression starts. A null access_token leaves the cache untouched.
        requestJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                RetrofitClientLP(ApiHosts.BAIDU_AI_TYPE).service.getAccessToken().access_token?.let {
                    CacheStore.put("access_token", it)
                }
            } catch (e: Exception) {
            }
            // Runs after the fetch in every case, since the empty catch swallows any failure.
            compressAndRequest()
        }
    }

    private fun compressAndRequest() {

        // Compresses the file named by sourceImageUri with Luban and, on success, builds the
        // request map for type. Because it reads type and sourceImageUri, initV must have set them
        // before initD runs.
        Luban.compress(this@LPPictureHcBaseActivity, ImageFileUtils.getFile(sourceImageUri))
            .putGear(4)
            .launch(object : OnCompressListener {
                override fun onSuccess(file: File?) {
                    // The compressed file, not the original, is read and Base64-encoded for
                    // upload.
                    val imageBase64 = ImageFileUtils.encodeBase64(ImageFileUtils.readBytes(file?.absolutePath))
                    // Only types 1 to 3 issue a request; any other value leaves the loading
                    // animation running with no request and savePath still null.
                    when (type) {
                        1 -> {
                            val map = LinkedHashMap<String, Any>()
                            // The compressed file's Base64 is sent as "image". The token is read from
                            // CacheStore at request time, not when the screen is created.
                            map["image"] = imageBase64!!
                            map["access_token"] = CacheStore.getString("access_token")
                            getSelfieAnime(map)
                        }
                        2 -> {
                            val map = LinkedHashMap<String, Any>()
                            map["image"] = imageBase64!!
                            // Type 2 adds option=cartoon to the style-transfer call; types 1 and 3
                            // send only the image and the token.
                            map["option"] = "cartoon"
                            map["access_token"] = CacheStore.getString("access_token")
                            getStyleTransfer(map)
                        }
                        3 -> {
                            val map = LinkedHashMap<String, Any>()
                            map["image"] = imageBase64!!
                            map["access_token"] = CacheStore.getString("access_token")
                            getDehaze(map)
                        }
                    }
                }

                // A compression failure only dismisses the progress dialog; no request is sent and
                // the screen stays open.
                override fun onError(e: Throwable?) {
                    dismissProgressDialog()
                }

                override fun onStart() {
                }
            })
    }

    /**
     * 初始化视图
     */
    override fun initV(savedInstanceState: Bundle?) {
        ImmersiveHelper.fitTopView(this@LPPictureHcBaseActivity, findViewById<LinearLayout>(R.id.ll_bg))
        type = intent.getIntExtra("type", 1)
        // Source URI used as the compression input and passed on as "firstImage" for type 3; a
        // missing extra leaves it null and skips toCreateComicImage below.
        sourceImageUri = intent.takeIf { it != null }?.getStringExtra("imageUri")
        intent?.getStringExtra("imageUri")?.let { imageUri ->
            toCreateComicImage(imageUri)
        }
        // The unlock view is the only path to the next screen here; ClickBinder wraps the tap, and
        // toPictureComposition ignores it until savePath is set.
        ClickBinder.bindClick(findViewById<LinearLayout>(R.id.ly_view_unlock_video),
            object : ClickBinder.ClickAction {
                override fun run() {
                    toPictureComposition()
                }
            })
        // Closing finishes the activity, and onDestroy then cancels any running request and the
        // animation.
        findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener { finish() }
    }

    /**
     * Layout holding iv_picture, iv_composition, tv_composition_tip, ly_title_top and the other
     * views looked up by id.
     */
    override fun setLayoutId(): Int {
        return R.layout.qt_activity_picture_composition_wm
    }

}
