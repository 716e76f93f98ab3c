/*
 * Shows a live camera preview that starts on the front lens, with buttons to switch lens or close
 * the screen. initV fits the top bar and calls initCamera, which creates the analysis thread,
 * reads the display id later, and starts the camera only if camera permission is already granted.
 * startCamera gets the camera provider asynchronously and, on the main thread, rebuilds the
 * preview, capture and analysis use cases and binds them to this activity's lifecycle. onPause
 * unbinds everything and sets isPaused so that onResume binds again, and toggleCamera flips
 * lensFacing and rebinds at once.
 */
package com.sc.camera.ybxj.ui.study

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import app.ui.rx.CacheStore
import app.ui.rx.ClickBinder
import app.ui.rx.ImmersiveHelper
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.base.LPBaseActivity
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MirrorActivity : LPBaseActivity() {

    /**
     * Created in initCamera and shut down in onDestroy; the analyzer's frame callback runs on this
     * single thread, off the main thread.
     */
    private lateinit var cameraExecutor: ExecutorService

    // Selector showing which camera is selected (front or back)
    private var lensFacing: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA

    /**
     * Replaced with a new instance on every startCamera, so it always holds the use case from the
     * latest bind.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * The value is read only when the capture use case is built, so a change applies on the next
     * startCamera.
     */
    private var flashMode = ImageCapture.FLASH_MODE_OFF

    /**
     * Stays -1 until the posted runnable in initCamera runs.
     */
    private var displayId: Int = -1

    // onPause 时置为 true，onResume 时据此重新启动相机
    private var isPaused: Boolean = false

    // CameraProvider
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Rebuilt on every startCamera; it gets the view's surface provider only after bindToLifecycle
     * succeeds.
     */
    private var preview:Preview?=null

    override fun setLayoutId(): Int {
        return R.layout.activity_mirror
    }

    /** Declare and bind preview, capture and analysis use cases */
    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        // getInstance returns a future; the listener runs on the main executor, so it can read
        // views and show a toast.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(
            {
                try {
                    // If the future fails, a toast is shown and the listener returns early,
                    // leaving cameraProvider unchanged and nothing bound.
                    cameraProvider = cameraProviderFuture.get()
                } catch (e: InterruptedException) {
                    Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                    return@addListener
                } catch (e: ExecutionException) {
                    Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                    return@addListener
                }

                // display is null while the view is detached, and the rotation then falls back to
                // 0.
                val rotation = findViewById<PreviewView>(R.id.pv_mirror).display?.rotation ?: 0

                // Get the CameraProvider
                val localCameraProvider = cameraProvider
                    ?: throw IllegalStateException("Camera initialization failed.")

                // Build and bind the camera use cases
                preview = Preview.Builder()
                    .setTargetRotation(rotation)
                    .setTargetResolution(Size(1080, 1920))
                    .build()

                // flashMode is read here, so a changed value only takes effect on the next
                // startCamera.
                imageCapture = ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                    .setFlashMode(flashMode)
                    .setTargetRotation(rotation)
                    .setTargetResolution(Size(1080, 1920))
                    .build()

                // region 用于分析每一帧
                val imageAnalyzer = ImageAnalysis.Builder()
                    .setTargetResolution(Size(1080, 1920))
                    .setTargetRotation(rotation)
                    .build()
                // Each frame must be closed, or the analysis use case stops delivering new frames.
                imageAnalyzer.setAnalyzer(cameraExecutor) { image ->
                    val rotationDegrees = image.imageInfo.rotationDegrees
                    image.close()
                }
                // endregion

                // Must unbind the use-cases before rebinding them.
                localCameraProvider.unbindAll()

                // If binding fails, for example when the chosen lens is absent, the error is only
                // logged and the preview is left without a surface.
                try {
                    // A variable number of use-cases can be passed here
                    localCameraProvider.bindToLifecycle(
                        this,
                        lensFacing,
                        preview,
                        imageCapture,
                        imageAnalyzer,
                    )

                    // Attach the viewfinder's surface provider to preview use case
                    preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.pv_mirror).surfaceProvider)
                } catch (exc: Exception) {
                    Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
                }
            },
            ContextCompat.getMainExecutor(this)
        )
    }

    private fun initCamera() {
        // A fresh executor is made on each call; only initV calls this.
        cameraExecutor = Executors.newSingleThreadExecutor()

        // 设置闪光灯模式
        flashMode = ImageCapture.FLASH_MODE_OFF

        // The read is posted so that it runs after the view is attached and has a display.
        findViewById<PreviewView>(R.id.pv_mirror).post {
            displayId = findViewById<PreviewView>(R.id.pv_mirror).display.displayId
        }

        // Without the permission, nothing starts and no request is made here.
        if (ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        // Unbinding releases the camera while the activity is in the background; the provider is
        // kept for reuse.
        cameraProvider?.unbindAll()
    }

    override fun onResume() {
        super.onResume()
        // The first onResume after creation skips this, because initCamera has already started the
        // camera.
        if (isPaused) {
            if (ContextCompat.checkSelfPermission(
                    this, android.Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                startCamera()
            }
            // Cleared even when permission is missing, so a later resume does not retry until the
            // next pause.
            isPaused = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets a queued frame finish but accepts no new tasks.
        cameraExecutor.shutdown()
    }

    override fun initD() {
        ClickBinder.bindClick(findViewById<ImageView>(R.id.im_back), object : ClickBinder.ClickAction {
            override fun run() {
                finish()
            }
        })
        ClickBinder.bindClick(findViewById<ImageView>(R.id.im_change), object : ClickBinder.ClickAction {
            override fun run() {
                toggleCamera()
            }
        })
    }

    override fun initV(savedInstanceState: Bundle?) {
        // Written as true on every open of this screen.
        CacheStore.put("isFirst1",true)
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        ImmersiveHelper.fitTopView(this,rlTop)
        initCamera()
    }

    fun toggleCamera() {
        // Back switches to front, and any other selector switches to back; for example, the
        // initial front selector becomes back on the first tap.
        lensFacing = if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        // startCamera unbinds the old lens before binding the new one.
        startCamera()
    }
}
