/*
 * Shows a live back-camera preview through CameraX. The user can toggle a grid overlay and the
 * flash, choose source and target languages in a dialog, and either take a photo or pick images
 * from an album. Both paths end by starting LMTranslationActivity with the images and the four
 * language fields. initCamera sets up the executor and display listener and starts the camera if
 * permission is already granted. startCamera then waits for the provider future and calls
 * bindCamera on the main thread. onPause unbinds all use cases, and onResume binds them again only
 * after a real pause. A capture is saved to a file on cameraExecutor, then returns to the UI
 * thread to record the path and open the preview screen.
 */
package com.sc.camera.ybxj.ui.translation

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.os.Parcelable
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.common.util.concurrent.ListenableFuture
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.base.LPBaseVMFragment
import com.sc.camera.ybxj.viewmodel.LMTranslationViewModelLM
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.properties.Delegates
import com.sc.camera.ybxj.util.ImageFileUtils
import app.ui.click.storagePermissions
import app.ui.click.cameraPermissions
import app.ui.click.checkStorageAccess
import app.ui.click.REQUEST_CODE_ALL_FILES
import app.ui.click.checkPermissions
import app.ui.rx.ClickBinder
import app.ui.rx.ImmersiveHelper
import org.koin.androidx.viewmodel.ext.android.getViewModel

class LMTranslationFragment : LPBaseVMFragment<LMTranslationViewModelLM>() {
    /**
     * Resolved on first use in initCamera; onDestroy must unregister the listener through this
     * same instance.
     */
    private val displayManagerLazy by lazy {
        requireActivity().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }
    /**
     * Assigned only in bindCamera, so it is null until the first bind and onPause's unbindAll does
     * nothing before then.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Null until bindCamera succeeds; capturePhoto throws without it, while the flash and rotation
     * updates skip it through safe calls.
     */
    private var imageCapture: ImageCapture? = null
    private var preview: Preview? = null

    private var dialog: LMTranslationDialog? = null

    /**
     * Set in onPause so that onResume rebinds only after a real pause. On first resume, initCamera
     * has already started the camera.
     */
    private var isPaused = false

    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        // The listener runs on the main executor, so bindCamera can touch views and call
        // bindToLifecycle, which CameraX requires on the main thread.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireActivity())
        cameraProviderFuture.addListener(
            { bindCamera(cameraProviderFuture) },
            ContextCompat.getMainExecutor(requireActivity())
        )
    }

    /**
     * get() does not block here because the listener fires only after the future completes. On
     * failure a toast is shown and cameraProvider keeps its previous value.
     */
    private fun bindCamera(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        try {
            cameraProvider = cameraProviderFuture.get()
        } catch (e: InterruptedException) {
            Toast.makeText(requireActivity(), "启动相机失败", Toast.LENGTH_SHORT).show()
            return
        } catch (e: ExecutionException) {
            Toast.makeText(requireActivity(), "启动相机失败", Toast.LENGTH_SHORT).show()
            return
        }
        // Falls back to ROTATION_0 when the PreviewView is not yet attached to a display.
        val rotation = if (requireView().findViewById<PreviewView>(R.id.camera_view).display != null) {
            requireView().findViewById<PreviewView>(R.id.camera_view).display.rotation
        } else {
            Surface.ROTATION_0
        }
         // Throws if get() produced null, so the !! calls below cannot fail on this path.
         cameraProvider
            ?: throw IllegalStateException("Camera initialization failed.")

        // Preview, capture and analysis all request 1080x1920 with the same target rotation.
        preview = Preview.Builder()
            .setTargetRotation(rotation)
            .setTargetResolution(Size( 1080, 1920))
            .build()

        // flashMode is read at bind time, so a rebind after onResume keeps the user's last flash
        // choice.
        imageCapture =
            ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode)
                .setTargetRotation(rotation)
                .setTargetResolution(Size( 1080, 1920))
                .build()

        //创建图像分析用例
        val imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(Size( 1080, 1920))
            .setTargetRotation(rotation)
            .build()
        //关键：设置分析器（只读取图像旋转角度）
        // Each frame is closed once read, so the camera can hand over the next one.
        imageAnalysis.setAnalyzer(cameraExecutor, { image -> image.imageInfo.rotationDegrees; image.close() })

        // Clears the earlier binding, for example from a previous startCamera after a pause,
        // before the fresh use cases are bound.
        cameraProvider!!.unbindAll()

        // Bind use cases to camera
        try {
            // Bound to the fragment's lifecycle, so CameraX also follows its start and stop. A
            // failure is only logged, and the preview stays without a surface.
            cameraProvider!!.bindToLifecycle(
                this,
                CameraSelector.DEFAULT_BACK_CAMERA,
                preview,
                imageCapture,
                imageAnalysis
            )
            preview?.setSurfaceProvider(requireView().findViewById<PreviewView>(R.id.camera_view).surfaceProvider)
        } catch (exc: Exception) {
            Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
        }
    }

    @SuppressLint("CheckResult")
    private fun openAlbumWithPermission() {
        // Uses request code 2 for storage. When checkPermissions runs the lambda, it opens the
        // album with contentType 4 under request code 700, and the result is handled in
        // onActivityResult.
        requireActivity().checkPermissions(true, storagePermissions,
            2
        ){
            startActivityForResult(Intent(requireContext(),LMPhotoAlbumActivity::class.java).putExtra("contentType",4),700)
        }
    }
    private fun capturePhoto() {
        // Throws IllegalStateException if bindCamera has not yet produced an ImageCapture.
        val imageCapture = imageCapture ?: throw IllegalStateException("Camera initialization failed.")
        val metadata = ImageCapture.Metadata().apply {
            isReversedHorizontal = false
        }
        // Names the file after the current time in milliseconds; ImageFileUtils.createFile decides
        // where it lives.
        val photoFile = ImageFileUtils.createFile(requireContext(), "${System.currentTimeMillis()}.png")

        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata).build()
        // Both callbacks run on cameraExecutor, not on the main thread.
        imageCapture.takePicture(outputOptions, cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {

                // Only logged, so photos stays as the shutter click left it, empty, and no preview
                // opens.
                override fun onError(exc: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exc.message}")
                    exc.printStackTrace()
                }

                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // Returns to the main thread before changing photos and starting an activity.
                    requireActivity().runOnUiThread {
                        photos.add(photoFile.absolutePath)
                        toPreview()
                    }
                }
            })
    }
    /**
     * Wraps the captured paths in an LMPhotoAlbumBean titled "拍照翻译" plus the capture time in
     * yyyy-MM-dd HH:mm:ss form. The same extras as the album path are sent under request code 998,
     * which onActivityResult does not handle.
     */
    private fun toPreview() {
        val captureTime = System.currentTimeMillis()
        startActivityForResult(
            Intent(requireContext(), LMTranslationActivity::class.java).putExtra("photos", LMPhotoAlbumBean(null,false,false,null,null,null,photos,"拍照翻译"+convertMsToDate(captureTime))).putExtra("contentType",4).putExtra("from",from).putExtra("to",to).putExtra("fromTxt",fromTxt).putExtra("toTxt",toTxt),998
        )
    }

    /**
     * Stays -1 until the post callback in initCamera runs, so display changes before then are
     * ignored.
     */
    private  var displayId: Int = -1
    // 定义属性代理
    private var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, newValue ->
        requireView().findViewById<ImageView>(R.id.iv_cameta_light).setImageResource(if (newValue == ImageCapture.FLASH_MODE_ON) R.mipmap.ic_camera_light_fy else R.mipmap.ic_camera_light_close_fy)
    }

    /**
     * Reacts only to changes on the display recorded in displayId, and updates the rotation of
     * imageCapture alone; preview and analysis keep their bind-time rotation.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}

        override fun onDisplayRemoved(displayId: Int) {}

        override fun onDisplayChanged(displayId: Int) {
            val previewView = view?.findViewById<PreviewView>(R.id.camera_view)
            previewView?.let { view ->
                if (displayId == this@LMTranslationFragment.displayId) {
                    Log.d(
                        "ComicCameraActivity", "Rotation changed: ${view.display.rotation}"
                    )
                    imageCapture?.targetRotation = view.display.rotation
                }
            }
        }
    }
    /**
     * Replaced by a new list on each shutter click, so each capture sends exactly one path.
     */
    private var photos: MutableList<String> = arrayListOf()

    /**
     * Created in initCamera, used by the analyzer and takePicture, and shut down in onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService

    /**
     * All four language fields keep these defaults until the dialog reports a choice, and they are
     * forwarded as extras on both the capture and album paths.
     */
    private var from = "auto"//	    来源语种（必选）	String	英文  on  值：auto 自动 zh 中文 en 英文
    private var to =  "en"//第三方	翻译的目标语种（必选）	String	值：zh 中文 en
    private var fromTxt = "自动检测"//文字
    private var toTxt = "英语"//文字
    override fun initFData() {
    }

    override fun initFView() {
        ImmersiveHelper.fitTopView(requireActivity(), requireView().findViewById<View>(R.id.ly_top_title))
        requireView().findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
        // Runs before the click handlers are attached; it needs the view, because assigning
        // flashMode updates the flash icon.
        initCamera()
        // isSelected tracks the grid's state. A click hides the grid when selected and shows it
        // otherwise, then flips the flag.
        requireView().findViewById<ImageView>(R.id.iv_cameta_gril).isSelected = false
        requireView().findViewById<ImageView>(R.id.iv_cameta_gril).setOnClickListener {
            if (requireView().findViewById<ImageView>(R.id.iv_cameta_gril).isSelected) {
                requireView().findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.ic_camera_gril_close)
                requireView().findViewById<com.sc.camera.ybxj.customview.GridView>(R.id.gridview)
                    .visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.ic_camera_grid)
                requireView().findViewById<com.sc.camera.ybxj.customview.GridView>(R.id.gridview)
                    .visibility = View.VISIBLE
            }
            requireView().findViewById<ImageView>(R.id.iv_cameta_gril).isSelected =
                !requireView().findViewById<ImageView>(R.id.iv_cameta_gril).isSelected
        }
        // 闪光灯按钮的点击事件
        requireView().findViewById<ImageView>(R.id.iv_cameta_light).setOnClickListener {
            // 根据当前的闪关灯模式来决定新模式
            val newMode = if (flashMode == ImageCapture.FLASH_MODE_OFF) {
                ImageCapture.FLASH_MODE_ON
            } else {
                ImageCapture.FLASH_MODE_OFF
            }
            flashMode = newMode

            // 更新 ImageCapture 实例的闪光灯模式
           imageCapture?.flashMode = flashMode
        }
        ClickBinder.bindClick(requireView().findViewById<TextView>(R.id.album_button), object : ClickBinder.ClickAction {
            override fun run() {
                openAlbumWithPermission()
            }
        })
        ClickBinder.bindClick(requireView().findViewById<ImageView>(R.id.take_photo_button), object : ClickBinder.ClickAction {
            override fun run() {
                // Checked on every click. Without permission, the request's grant only starts the
                // camera, and the user must tap again to capture.
                if (ContextCompat.checkSelfPermission(
                        requireActivity(), Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    photos = arrayListOf()
                    capturePhoto()
                } else {
                    requestCameraPermission()
                }
            }
        })
        ClickBinder.bindClick(requireView().findViewById<RelativeLayout>(R.id.ly_translation), object : ClickBinder.ClickAction {
            override fun run() {
                // One dialog is created and reused; its listener is set again on each show,
                // replacing the previous one.
                if (dialog == null) {
                    dialog = LMTranslationDialog(requireActivity(), mViewModel)
                }
                dialog!!.showDialog(requireActivity().supportFragmentManager)
                dialog!!.setOnSelectContentListener(object : LMTranslationDialog.OnSelectContentListener{
                    override fun onSelectContent(
                        mfrom: String,
                        mto: String,
                        mfromTxt:String,
                        mtoTxt:String
                    ) {
                        // Stores the selection and mirrors the labels in the title bar, so later
                        // launches carry the new languages.
                        from = mfrom
                        to = mto
                        fromTxt = mfromTxt
                        toTxt = mtoTxt
                        requireView().findViewById<TextView>(R.id.tv_form).text =  fromTxt

                        requireView().findViewById<TextView>(R.id.tv_to).text =  toTxt


                    }

                })
            }
        })
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_fy
    }

    override fun initVM(): LMTranslationViewModelLM {

        return getViewModel()
    }

    override fun startObserve() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Album result: request 700 with result code 701 and non-null data. The chosen
        // LMPhotoAlbumBean is forwarded to LMTranslationActivity with the same extras as the
        // capture path.
        if (requestCode == 700&&resultCode == 701&&data!=null){
            val picked =
                data.getParcelableExtra<Parcelable>("photos") as LMPhotoAlbumBean
            startActivityForResult(
                Intent(requireContext(), LMTranslationActivity::class.java).putExtra("photos", picked).putExtra("contentType",4).putExtra("from",from).putExtra("to",to).putExtra("fromTxt",fromTxt).putExtra("toTxt",toTxt),998
            )
        }
        // Return from the all-files access screen; the album launch is handed to
        // checkStorageAccess regardless of resultCode.
        if (requestCode == REQUEST_CODE_ALL_FILES) {
            checkStorageAccess {
                startActivityForResult(Intent(requireContext(),LMPhotoAlbumActivity::class.java).putExtra("contentType",4),700)

            }
        }
    }


    @SuppressLint("CheckResult")
    private fun requestCameraPermission() {
        // Uses request code 1 for the camera; a grant starts the camera but takes no photo.
        requireActivity().checkPermissions(
            true,
            cameraPermissions,
            1
        ) {
            startCamera()
        }
    }

    private fun initCamera() {
        // initFView calls this once per view creation, so a new executor is made for each view.
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManagerLazy.registerDisplayListener(displayListener, null)
        // Resets the flash to OFF; the observer sets the matching icon.
        flashMode = ImageCapture.FLASH_MODE_OFF

        // Wait for the views to be properly laid out
        requireView().findViewById<PreviewView>(R.id.camera_view).post {
            // Keep track of the display in which this view is attached
            displayId = requireView().findViewById<PreviewView>(R.id.camera_view).display.displayId
        }
        // The camera starts here only if permission is already held; otherwise it starts after a
        // grant from the shutter button.
        if (ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startCamera()
        }
    }
    // 将毫秒转换为日期
    fun convertMsToDate(ms: Long?): String? {
        // Throws on null; the only caller passes a non-null Long.
        val date = Date(ms!!)
        val calendar = GregorianCalendar()
        calendar.time = date
        // Formats in the device's default time zone and locale.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.time)
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown rejects new tasks but lets queued ones finish.
        cameraExecutor.shutdown()
        displayManagerLazy.unregisterDisplayListener(displayListener)
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        // Releases the camera while the fragment is not in the foreground.
        cameraProvider?.unbindAll()
    }

    override fun onResume() {
        super.onResume()
        // Skipped on the first resume, where initCamera already started the camera. After a pause,
        // the camera is rebound only if permission is still held, and the flag is cleared either
        // way.
        if (isPaused) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                startCamera()
            }
            isPaused = false
        }
    }
}
