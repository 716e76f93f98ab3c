package com.sc.camera.ybxj.ui.camera

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.base.LPBaseActivity
import java.io.File

/**
 * Takes one picture with the back camera for the pickers and returns RESULT_OK with its path as
 * "imageUri".
 */
class LPTakeCamBaseActivity : LPBaseActivity() {
    private var imageCapture: ImageCapture? = null

    override fun setLayoutId(): Int = R.layout.qt_activity_take_cam

    override fun initV(bundle: Bundle?) {
        val previewView = findViewById<PreviewView>(R.id.take_cam_preview)
        val providerFuture = ProcessCameraProvider.getInstance(this)
        providerFuture.addListener({
            val provider = providerFuture.get()
            val preview = Preview.Builder().build()
            imageCapture = ImageCapture.Builder().build()
            provider.unbindAll()
            provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)
            preview.setSurfaceProvider(previewView.surfaceProvider)
        }, ContextCompat.getMainExecutor(this))
    }

    override fun initD() {
        findViewById<View>(R.id.take_cam_close).setOnClickListener { finish() }
        findViewById<View>(R.id.take_cam_shutter).setOnClickListener { takePicture() }
    }

    private fun takePicture() {
        val capture = imageCapture ?: return
        val file = File(cacheDir, "take_" + System.currentTimeMillis() + ".jpg")
        val options = ImageCapture.OutputFileOptions.Builder(file).build()
        capture.takePicture(options, ContextCompat.getMainExecutor(this), object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                setResult(RESULT_OK, Intent().putExtra("imageUri", file.path))
                finish()
            }

            override fun onError(exception: ImageCaptureException) {
                exception.printStackTrace()
            }
        })
    }
}
