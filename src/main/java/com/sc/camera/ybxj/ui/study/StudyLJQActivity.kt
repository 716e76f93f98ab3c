/*
 * Shows a live back-camera viewfinder that can be frozen into a still photo and then resumed. One
 * button flips lockState: while browsing (0) it captures a photo to a file, and once the file is
 * saved it unbinds the camera and loads the file into an image view with Glide; while locked (1)
 * it hides the photo and binds the camera again through startCamera. startCamera gets the camera
 * provider asynchronously and binds preview, capture and analysis use cases to the activity
 * lifecycle. onPause unbinds the camera, and onResume rebinds it only while browsing. A display
 * listener keeps the capture rotation in step with the screen that the preview sits on.
 */
package com.sc.camera.ybxj.ui.study

import android.annotation.SuppressLint
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.sc.camera.ybxj.R
import app.ui.help.HelpDialog
import com.sc.camera.ybxj.ui.base.LPBaseActivity
import app.ui.rx.CacheStore
import app.ui.rx.ClickBinder
import app.ui.rx.ImmersiveHelper
import com.sc.camera.ybxj.util.ImageFileUtils

import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 相机取景页面,点击锁定后拍照并显示照片,再次点击重新开启取景.
 */
class StudyLJQActivity: LPBaseActivity(){
    /**
     * Created in initD and shut down in onDestroy, it runs both the frame analyzer and the capture
     * callbacks, so code in those callbacks is off the main thread.
     */
    private lateinit var cameraExecutor: ExecutorService// 摄像头的线程池
    /**
     * Besides the button, onResume reads this to decide whether to rebind, and takePicture and
     * onError set it back to 0 when no photo comes out.
     */
    private var lockState = 0;// 0是浏览态,1是已经拍过照张
    private var needsRestart = false// 从后台返回是否需要重启摄像头
    private var dialog: HelpDialog? = null// 帮助弹窗
    private var preview: Preview? = null// 取景
    /**
     * Stays null until the first provider callback in startCamera has run, which takePicture
     * checks before capturing.
     */
    private var imageCapture: ImageCapture? = null// 拍照
    /**
     * Assigned on the main thread each time a startCamera future completes, and used by onPause
     * and onImageSaved to unbind.
     */
    private var cameraProvider: ProcessCameraProvider? = null// 相机的启动和承载
    /**
     * Holds -1 until the posted read in initD runs, and until then onDisplayChanged matches no
     * display.
     */
    private var displayId: Int = -1// 当前屏幕的ID

    /********************************生命周期区***********************************************/
    override fun setLayoutId(): Int {
        return R.layout.activity_study_ljq
    }

    /**
     * 初始化摄像头线程池、屏幕监听并开启摄像头
     */
    override fun initD() {
        //摄像头的线程池
        cameraExecutor = Executors.newSingleThreadExecutor()
        //屏幕监听
        displayManager.registerDisplayListener(displayListener, null)
        //刚进入时,取景窗口要先拿到当前的屏幕ID
        findViewById<PreviewView>(R.id.camera_previewView).post {
            // Posting defers the read until the view is attached, so the display is looked up only
            // after layout.
            displayId = findViewById<PreviewView>(R.id.camera_previewView).display.displayId
        }
        //开启摄像头
        startCamera()
    }

    override fun initV(savedInstanceState: Bundle?) {
        //保存isFirst1标记
        CacheStore.put("isFirst1", true)
        //沉浸式处理
        ImmersiveHelper.fitTopView(this, findViewById<RelativeLayout>(R.id.rl_ljq_top))
        ImmersiveHelper.setImmersive(this, true)
        //返回
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        //说明
        ClickBinder.bindClick(findViewById<ImageView>(R.id.iv_sm), object : ClickBinder.ClickAction {
            override fun run() {
                if (dialog == null) {
                    dialog = HelpDialog(this@StudyLJQActivity)
                }
                dialog?.show()
            }
        })
        //底部
        ClickBinder.bindClick(findViewById<Button>(R.id.bt_down), object : ClickBinder.ClickAction {
            override fun run() {
                // State and label change before the capture finishes, and takePicture or onError
                // restore them if no photo results.
                if (lockState == 0) {//当前是浏览器,要进去拍照状态
                    lockState = 1
                    findViewById<Button>(R.id.bt_down).text="重新测量"
                    takePicture()
                } else {// 当前是拍照阶段,要进入浏览状态
                    lockState = 0
                    findViewById<Button>(R.id.bt_down).text="锁定"
                    // The photo is hidden first so that the restarted preview is visible
                    // underneath.
                    findViewById<ImageView>(R.id.iv_img).visibility = View.GONE
                    startCamera()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets queued analyzer or capture tasks finish but accepts no new ones.
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
    }

    override fun onPause() {
        super.onPause()
        cameraProvider?.let {
            // This is set only once a provider exists. A pause before the first bind therefore
            // does not cause a second start in onResume, since initD already started the
            // camera.
            needsRestart = true
            it.unbindAll()
        }
    }

    override fun onResume() {
        super.onResume()
        // While a taken photo is shown the camera stays unbound; "重新测量" starts it again.
        if (needsRestart && lockState == 0) {
            startCamera()
            needsRestart = false
        }
    }

    /********************************主求区***********************************************/
    /**
     * 初始化摄像头
     */
    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        // The listener runs on the main executor, so the provider and all use cases are assigned
        // on the UI thread.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            try {
                cameraProvider = cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            }
            // The first call from initD can come before the preview has a display, and in that
            // case rotation falls back to ROTATION_0.
            val rotation = if (findViewById<PreviewView>(R.id.camera_previewView).display != null) {
                findViewById<PreviewView>(R.id.camera_previewView).display.rotation
            } else {
                Surface.ROTATION_0
            }
            val provider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")
            preview =  Preview.Builder()
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(ImageCapture.FLASH_MODE_OFF)
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()
            val imageAnalysis = ImageAnalysis.Builder()
                .setTargetResolution(Size(1080, 1920))
                .setTargetRotation(rotation)
                .build()
                .also {
                    // Frames are only closed here, which is needed for the camera to keep
                    // delivering the next frame to this analyzer.
                    it.setAnalyzer(cameraExecutor) { image ->
                        image.imageInfo.rotationDegrees
                        image.close()
                    }
                }
            // Unbinding first means repeated calls from onResume or the button replace the old use
            // cases instead of adding to them.
            provider.unbindAll()
            try {
                provider.bindToLifecycle(this,
                    CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture, imageAnalysis)
                // The surface is attached after binding, and if binding throws, the error is
                // logged and the preview stays blank.
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.camera_previewView).surfaceProvider)
            } catch (exc: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * 开始拍照
     */
    private fun takePicture() {
        // Until the camera is set up there is nothing to take, so the button goes back to "锁定".
        val imageCapture = imageCapture ?: run {
            lockState = 0
            findViewById<Button>(R.id.bt_down).text = "锁定"
            return
        }
        // 创建元数据对象并设置为不保存镜像
        val metadata = ImageCapture.Metadata().apply {
            isReversedHorizontal = false // 设置为 false 以保存原始镜像
        }
        // 创建保存图像的文件
        val imgName = "${System.currentTimeMillis()}.png"
        // The file is passed to the capture options and is also loaded by Glide in onImageSaved,
        // so both use the same path.
        val file = ImageFileUtils.createFile(this, imgName)
        // 创建拍照选项
        val outputOptions = ImageCapture.OutputFileOptions.Builder(file)
            .setMetadata(metadata)
            .build()
        // 执行拍照
        imageCapture.takePicture(outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
            override fun onError(exc: ImageCaptureException) {
                "Photo capture failed: ${exc.message}".apply {
                    exc.printStackTrace()
                }
                // onError arrives on cameraExecutor, so the toast and the reset to browsing are
                // posted to the UI thread.
                runOnUiThread {// 拍照失败,回到浏览态
                    Toast.makeText(this@StudyLJQActivity, "拍照失败", Toast.LENGTH_SHORT).show()
                    lockState = 0
                    findViewById<Button>(R.id.bt_down).text = "锁定"
                }
            }
            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                // 现在根据需要处理保存的照片
                runOnUiThread {//停止取景并显示拍到的照片
                    findViewById<ImageView>(R.id.iv_img).visibility = View.VISIBLE
                    // Unbinding freezes the viewfinder, and it stays off after the photo is shown.
                    // A later pause still sets needsRestart, but onResume skips the restart while
                    // lockState is 1.
                    cameraProvider?.unbindAll()
                    Glide.with(this@StudyLJQActivity)
                        .load(file.absolutePath)
                        .into(findViewById<ImageView>(R.id.iv_img))
                }
            }
        })
    }

    //视角变化,尤其是屏幕变化
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
        // Only the display recorded at start updates the capture rotation, while preview and
        // analysis keep the rotation from their last startCamera.
        override fun onDisplayChanged(displayId: Int) {
            findViewById<PreviewView>(R.id.camera_previewView)?.run {
                if (displayId == this@StudyLJQActivity.displayId) {
                    Log.d("ComicCameraActivity", "Rotation changed: ${display.rotation}")
                    // The new rotation affects later captures only, not photos already saved.
                    imageCapture?.targetRotation = this.display.rotation
                }
            }
        }
    }

    /**
     * The lookup is lazy so it happens on first use in initD, after the activity has a context.
     */
    private val displayManager  by lazy { getSystemService(DISPLAY_SERVICE) as DisplayManager }

}
