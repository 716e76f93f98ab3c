/*
 * Runs a CameraX screen that takes single shots, timed burst shots and collage shots, and saves
 * results to the gallery. initFView sizes the preview from the screen width and creates a
 * single-thread executor. Once the preview view is laid out, startCamera and bindCameraUseCases
 * bind preview, capture and analysis use cases. onPause unbinds and onResume rebinds. pos picks
 * the collage layout that initCameraView inflates, cameraSize gives the pixel size shared by the
 * layout and the use cases, and photographTimes decides between one shot and a countdown burst.
 * currentViewState records what onBackPressed must undo, and capture callbacks arrive on the
 * executor thread and post their view work back through handler.
 */
package com.sc.camera.ybxj.ui.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.androidx.core.CoreManager
import com.google.common.util.concurrent.ListenableFuture
import com.gyf.immersionbar.ImmersionBar
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.dialog.LPPopup
import app.ad.dialog.HomePopupDialog
import app.ui.click.cameraPermissions
import app.ui.click.checkPermissions
import app.ui.click.storagePermissions
import com.sc.camera.ybxj.ui.base.LPBaseFragment
import com.sc.camera.ybxj.ui.mine.LPSettingActivity
import app.ui.rx.CacheStore
import app.ui.rx.ClickBinder
import app.ui.rx.rx.util.DateUtils
import com.sc.camera.ybxj.util.ImageFileUtils
import app.ui.rx.ImmersiveHelper
import app.ui.rx.ToastUtils
import com.tbruyelle.rxpermissions3.RxPermissions
import com.umeng.analytics.MobclickAgent
import `in`.xiandan.countdowntimer.CountDownTimerSupport
import `in`.xiandan.countdowntimer.OnCountDownTimerListener
import kotlinx.android.synthetic.main.qt_activity_home_camera.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.find
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

open class LPHomeCameraFragment : LPBaseFragment() {
    /**
     * Collage layout index: 0 is the plain full preview, and 1 to 6 each inflate a cell layout in
     * initCameraView. The jigsaw button sets it to 1 or 0, the popup sets the chosen type, and the
     * return button sets 0.
     */
    private var pos: Int = 0
    var isOnclick = false
    /**
     * Written on the executor thread in each onImageSaved callback and read by the runnables
     * posted right after, so it always holds the most recent capture.
     */
    var savedUri: Uri? = null
    var isbz = false
    /**
     * The layout inflated for the current pos 1 to 6. cleanImageCache reads cells from it by id,
     * so it must match pos.
     */
    var cameraView: View? = null
    private var firstTime: Long = 0L
    /**
     * Kept after binding so the surface provider can be attached to the bound Preview.
     */
    private var preview: Preview? = null
    /**
     * Counts cells already filled in a collage. cleanImageCache resets it to 0 for pos 1 to 6, and
     * the helpers reach it through captureState.
     */
    private var currentPhotographNumber: Int = 0
    /**
     * 0 means live controls. This class sets 2 when a countdown burst starts and 3 once the last
     * burst shot is saved, and onBackPressed reads it.
     */
    var currentViewState: Int = 0
    private var wmPermissionsDialog: HomePopupDialog? = null
    /**
     * Stays null until the first provider future completes, and onPause uses that to tell whether
     * there is anything to unbind.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private var isPaused = false
    private var isJigsawed = false
    private var jigsawPopup: LPPopup? = null
    var isTake = false
    /**
     * Created in initFView and shut down in onDestroy. It runs capture callbacks and analyzer
     * frames one at a time.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * The coroutine running the burst after the countdown. Both the cancel button and a back press
     * in state 2 cancel it.
     */
    private var job: Job? = null
    private var wmUseSpecialEffectDialog: HomePopupDialog? = null
    /**
     * The preview view's own params object. It is changed in place and then set back on the view
     * so the new size takes effect.
     */
    private var layoutParams: FrameLayout.LayoutParams? = null
    /**
     * Stays null until bindCameraUseCases builds it. Both capture methods throw
     * IllegalStateException while it is null.
     */
    private var imageCapture: ImageCapture? = null
    private var lensFacing: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    private var intentType: Int = 1
    /**
     * Remains -1 until the preview view is attached. Until then the display listener matches no
     * display.
     */
    private var displayId = -1
    /**
     * Bound to the looper of the thread that constructs the fragment. Capture callbacks post their
     * view updates through it, and onDestroy clears it.
     */
    val handler = Handler()
    private var photographType: Int = 1
    /**
     * Number of shots in a burst. 1 makes the shutter take a single picture, and toggling the
     * jigsaw or closing the tip resets it to 1.
     */
    private var photographTimes: Int = 1
    /**
     * A 5,000 ms countdown that ticks every 1,000 ms. onTick shows millisUntilFinished / 1000 with
     * integer division, so 4,999 ms left shows 4.
     */
    private var mTimer: CountDownTimerSupport = CountDownTimerSupport(5000L, 1000L)
    /**
     * Width and height in pixels of the full picture area. initCameraView divides it into cells,
     * and bindCameraUseCases passes it as the target resolution of every use case.
     */
    var cameraSize = Size(1080, 1440)
    /**
     * Multiplier for the 3:4 preview height: height = heightRatio3To4 * screen width. initFView
     * and the ratio button use it, so this initial cameraSize is replaced before any binding.
     */
    private var heightRatio3To4 = 1.3333333333
    /**
     * Multiplier for the 9:16 preview height. With a 1080 px wide screen it gives 1919.
     */
    private var heightRatio9To16 = 1.7777777777

    /**
     * Resolved on first use, which is the listener registration in initFView.
     */
    private val displayManager by lazy {
        requireContext().applicationContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }
    /**
     * Burst shots go into a folder named after the app_name string. Single shots use the external
     * cache directory instead.
     */
    private val outputDirectory by lazy {
        ImageFileUtils.outputDirectory.path + "/" + resources.getString(R.string.app_name)
    }
    /**
     * Keeps the capture rotation in step with the display, so saved photos follow the device
     * orientation.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        // When the preview view is gone, the lookup yields null and the elvis gives the expression
        // body Unit.
        override fun onDisplayChanged(displayId: Int) = home_camera_previewView?.let { v ->
            if (displayId == this@LPHomeCameraFragment.displayId) {
                Log.d("ComicCameraActivity", "Rotation changed: ${v.display.rotation}")
                imageCapture?.targetRotation = v.display.rotation
            }
        } ?: Unit
        override fun onDisplayRemoved(displayId: Int) {}
    }

    // Members the helper classes of this screen (ShowShotInLayoutRunnable, SavePictureClick, ContinuousModeClick,
    // takeBurstPictures, ResetAndToastRunnable, ShowCapturedImageRunnable) use, handed on to the ones above.
    val previewParams get() = layoutParams
    val layoutType get() = pos
    var captureState
        get() = currentPhotographNumber
        set(value) {
            currentPhotographNumber = value
        }

    fun getPhotographTimes() = photographTimes

    fun setPhotographTimes(times: Int) {
        photographTimes = times
    }

    /**
     * Only installs the countdown listener. The countdown itself starts from the shutter click.
     */
    fun beginCountDown() = initCountDownTimerListener()

    /**
     * currTimes is zero-based. Passing photographTimes - 1 marks the last shot and switches to the
     * completion state.
     */
    fun triggerTakePictureAndSave(currTimes: Int) = takePictureAndSaveImage(currTimes)

    fun resetViews() = cleanImageCache()

    /**
     * Restores the live controls after a 200 ms delay.
     */
    fun showControls() = initHomeCameraView()

    /**
     * With a watermark over the picture the hosting LPHomeCameraActivity saves both together;
     * otherwise the picture alone is saved.
     */
    fun saveCapturedImage(savedUri: Uri?, view: View?) {
        // The safe cast yields null for any other host activity, so getMarkMode is then compared
        // as null and the plain save runs.
        val host = activity as? LPHomeCameraActivity
        if (host?.getMarkMode() != null) {
            // The scope is not tied to the fragment lifecycle, so the save is not cancelled when
            // the fragment goes away.
            CoroutineScope(Dispatchers.Main).launch { saveWithMarkAndShowControls(host) }
        } else {
            saveImage(savedUri, view)
        }
    }

    override fun setLayoutResId(): Int {
        return R.layout.qt_activity_home_camera
    }

    override fun initFData() {

    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        // The provider arrives asynchronously, and the listener runs bindCameraUseCases on the
        // main thread. Each call rebinds everything with the current lensFacing and cameraSize:
        // first start, resume, lens toggle and ratio change all go through here.
        Log.e("startCamera", "....")
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireActivity())
        cameraProviderFuture.addListener({
            bindCameraUseCases(cameraProviderFuture)
        }, ContextCompat.getMainExecutor(requireActivity()))
    }

    /**
     * Replaces any earlier listener on mTimer. Ticks show the seconds left, and onFinish hides the
     * counter and launches the burst, keeping its Job so it can be cancelled.
     */
    private fun initCountDownTimerListener() {
        mTimer.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {
                home_camera_chronometer.visibility = View.VISIBLE
                home_camera_chronometer.text = (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                home_camera_chronometer.visibility = View.GONE
                // 倒计时结束后依次拍摄
                job = CoroutineScope(Dispatchers.Main).launch {
                    takeBurstPictures(this@LPHomeCameraFragment)
                }
            }

            override fun onCancel() {
            }
        })
    }

    /**
     * Takes one burst shot into outputDirectory and publishes it to the album. The shot is
     * identified only by its index currTimes.
     */
    private fun takePictureAndSaveImage(currTimes: Int) {
        val imageCapture = imageCapture ?: throw IllegalStateException("Camera initialization failed.")
        val metadata = ImageCapture.Metadata().apply {
            // With nothing stored under camera_mirror, back-camera shots are not flipped (!true)
            // and front-camera shots are flipped (!false). A stored true leaves both unflipped,
            // and a stored false flips both.
            if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
                isReversedHorizontal =
                    !CacheStore.getBoolean(
                        "camera_mirror",
                        true
                    )
            } else {
                isReversedHorizontal =
                    !CacheStore.getBoolean(
                        "camera_mirror",
                        false
                    )
            }
        }
        // The mkdirs result is not checked. If the folder cannot be made, the capture reports
        // through onError.
        val photoFolder = File(outputDirectory)
        if (!File(outputDirectory).exists()) {
            photoFolder.mkdirs()
        }
        // The name is the current millisecond count plus .jpg.
        val photoFile = File(photoFolder, System.currentTimeMillis().toString() + ".jpg")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata)
            .build()
        // The JPEG is written to photoFile before onImageSaved runs on cameraExecutor.
        imageCapture.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                // A failed shot is only printed. For the last index this means the completion
                // state at the end of onImageSaved is not reached.
                override fun onError(exc: ImageCaptureException) {
                    exc.printStackTrace()
                }

                // The callback runs on cameraExecutor, a background thread. View changes are
                // posted to the UI thread, while saveMedia and the broadcast stay on the executor
                // thread. A screen already gone takes no more of the picture.
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // 获取图片路径
                    savedUri = output.savedUri ?: Uri.fromFile(photoFile)
                    val activity = activity ?: return
                    // 在UI线程中显示拍摄的图片
                    handler.post(ShowCapturedImageRunnable(this@LPHomeCameraFragment))
                    // Copies the saved picture into the album through ImageFileUtils. The
                    // broadcast asks the media scanner to index the returned path.
                    val savedPath = ImageFileUtils.saveToAlbum(activity, savedUri?.toString())
                    activity.sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + savedPath)
                        )
                    )
                    // 最后一张拍完后进入完成界面
                    if (currTimes == photographTimes - 1) {
                        activity.runOnUiThread {
                            currentViewState = 3
                            home_camera_image_cancel.visibility = View.GONE
                            home_camera_complete_all.visibility = View.VISIBLE
                        }
                    }
                }
            })
    }

    /**
     * Takes one normal shot into the external cache directory. It uses the same mirroring rule as
     * the burst path, and ShowShotInLayoutRunnable then shows the result.
     */
    private fun takePicture() {
        val imageCapture = imageCapture ?: throw IllegalStateException("Camera initialization failed.")

        // 根据相机的前后方向，设置图像水平翻转
        val metadata = ImageCapture.Metadata().apply {
            // The when form gives the same result as the if/else in takePictureAndSaveImage.
            isReversedHorizontal = when (lensFacing) {
                CameraSelector.DEFAULT_BACK_CAMERA -> !CacheStore.getBoolean("camera_mirror", true)
                else -> !CacheStore.getBoolean("camera_mirror", false)
            }
        }

        // 照片保存在外部缓存目录
        val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS")
        // Without a mounted external cache directory nothing is captured and the method returns
        // quietly.
        val cacheDir = requireContext().externalCacheDir
        if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory) {
            val appPicsPath = cacheDir.absolutePath
            // The leading slash turns the concatenation into a path inside the cache directory.
            // The pattern yyyy-MM-dd-HH-mm-ss-SSS makes names unique per millisecond.
            val outputFileName = String.format("/%s.jpg", dateFormat.format(System.currentTimeMillis()))
            val picPath = appPicsPath + outputFileName
            val photoFile = File(picPath)
            photoFile.createNewFile()
            // If the file still does not exist after createNewFile, no capture is attempted.
            if (!photoFile.exists()) return
            // 配置输出选项并拍照
            val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
                .setMetadata(metadata)
                .build()

            // The callback runs on cameraExecutor. Only the view work is posted to the main
            // thread.
            imageCapture.takePicture(
                outputOptions, cameraExecutor,
                object : ImageCapture.OnImageSavedCallback {
                    // The error is printed and the view state stays unchanged.
                    override fun onError(exc: ImageCaptureException) {
                        exc.printStackTrace() // 处理拍照错误
                    }

                    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                        // 获取图片路径
                        savedUri = output.savedUri ?: Uri.fromFile(photoFile)
                        // A screen already gone shows nothing.
                        if (activity == null) return
                        // 在UI线程中显示拍摄的图片
                        // State 1 makes the next back press clear the shot and return to the
                        // live preview.
                        handler.post(ShowShotInLayoutRunnable(this@LPHomeCameraFragment))
                    }
                }
            )
        }
    }

    /**
     * Adds a MediaStore entry on Android Q and later under DCIM/<dir> with a JPEG MIME type, then
     * writes the bitmap into it at quality 100. The display name uses the current millisecond
     * count.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun saveBitmapAndroidQ(
        act: Activity,
        dir: String,
        b: Bitmap
    ) {
        val displayName = "IMG_${System.currentTimeMillis()}.jpg"
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_DCIM + "/" + dir
            )
        }
        val resolver = act.contentResolver
        // The external images collection is used when storage is mounted, otherwise the internal
        // one.
        val uri =
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            } else {
                resolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, contentValues)
            }

        // insert can return null, and in that case nothing is written.
        uri?.let {
            try {
                val outputStream = resolver.openOutputStream(uri)
                b.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                outputStream?.flush()
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Used only for the full ratio, whose height is the whole display height from the default
     * display's metrics.
     */
    private fun getScreenHeight(): Int {
        val dm =
            DisplayMetrics()
        val display =
            requireActivity().windowManager.defaultDisplay
        display.getMetrics(dm)
        return dm.heightPixels
    }

    /**
     * Requests the camera permission and, once granted, marks isTake, stores the feature type and
     * opens LPTakeCamBaseActivity for it.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission(type: Int, isShowVideo: Boolean) {
        requireActivity().checkPermissions(
            true,
            cameraPermissions,
            1
        ) {
            isTake = true
            photographType = type
            openTakeCam(type, isShowVideo)
        }
    }

    /**
     * Draws the given view into an ARGB_8888 bitmap, saves it into a DCIM folder named after the
     * app label, recycles the bitmap and then runs ResetAndToastRunnable.
     */
    private fun saveImage(savedUri: Uri?, view: View? = null) {
        // A null view, or one not yet laid out, gives a 0 by 0 size, which createBitmap rejects.
        // The outer catch then ends the method with no save and no reset.
        try {
            // 创建Bitmap并将View内容绘制到其中
            val bitmap = Bitmap.createBitmap(
                view?.width ?: 0,
                view?.height ?: 0,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            view?.draw(canvas)

            if (bitmap != null) {
                try {
                    // 获取应用程序的标签（app_name）
                    val packageManager = requireActivity().packageManager
                    val packageInfo = packageManager.getApplicationInfo(requireActivity().packageName, 0)
                    // The app label becomes the album folder name under DCIM in both save paths.
                    val appName = packageManager.getApplicationLabel(packageInfo) as String

                    // 保存图片到相册
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // Before Q the picture is written as a PNG file on the public DCIM path,
                        // and from Q on as a JPEG through MediaStore.
                        saveBitmapBeforeAndroidQ(appName, bitmap)
                    } else {
                        saveBitmapAndroidQ(requireActivity(), appName, bitmap)
                    }

                    // 回收Bitmap，释放资源
                    if (!bitmap.isRecycled) {
                        bitmap.recycle()
                    }
                    // Requested right after the recycle to return the large bitmap's memory.
                    System.gc()
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }

            // The clearing of results, the toast and the restoring of controls run in this order
            // after the save attempt, including when the package lookup fails.
            ResetAndToastRunnable(this).run()
        } catch (e: Exception) {

        }
    }

    /**
     * Builds the layout-choice popup once. Its callback changes pos, re-lays the preview and swaps
     * the palaces icon to match.
     */
    private fun initPopWindow() {
        jigsawPopup = LPPopup(requireActivity())
        jigsawPopup!!.setCallBack(object : LPPopup.CallBack {
            @SuppressLint("UseCompatLoadingForDrawables")
            override fun onJigsawSelected(type: Int) {
                // pos changes even for a type outside 1 to 6. initCameraView and cleanImageCache
                // then match no case.
                pos = type
                initCameraView()

                // Types 1 to 6 map one-to-one to icons, and any other value keeps the current
                // icon.
                when (type) {
                    1 -> {
                        setJigsawImage(R.mipmap.icon_home_camera_jigsaw_uncheck_1)
                    }

                    2 -> {
                        setJigsawImage(R.mipmap.icon_home_camera_jigsaw_uncheck_2)
                    }

                    3 -> {
                        setJigsawImage(R.mipmap.icon_home_camera_jigsaw_uncheck_3)
                    }

                    4 -> {
                        setJigsawImage(R.mipmap.icon_home_camera_jigsaw_uncheck_4)
                    }

                    5 -> {
                        setJigsawImage(R.mipmap.icon_home_camera_jigsaw_uncheck_5)
                    }

                    6 -> {
                        setJigsawImage(R.mipmap.icon_home_camera_jigsaw_uncheck_6)
                    }
                }
            }
        })
    }

    /**
     * Shows the icon as the top drawable of the palaces button.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun setJigsawImage(resId: Int) {
        val drawable: Drawable = resources.getDrawable(resId, null)
        // setCompoundDrawables uses the bounds as given, so they are set to the drawable's minimum
        // size first.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        home_camera_image_palaces.setCompoundDrawables(null, drawable, null, null)
    }

    /**
     * Sets isTake before asking. The camera starts only after the permission is granted, and both
     * parameters go unused.
     */
    @SuppressLint("CheckResult")
    private fun checkPermissionAndStartCamera(i: Int, isShowVideo: Boolean) {
        isTake = true
        requireActivity().checkPermissions(true, cameraPermissions, 1) {
            startCamera()
        }
    }

    /**
     * Saves the bitmap as a PNG under the public DCIM/<dir> folder on systems before Q. It gives
     * up silently if the folder cannot be created.
     */
    private fun saveBitmapBeforeAndroidQ(dir: String, b: Bitmap) {
        val root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
        val appDir = File(root + File.separator + dir)
        // A plain file with the folder's name also counts as missing, and mkdirs then decides
        // whether saving can go on.
        if (!appDir.exists() || !appDir.isDirectory) {
            if (!appDir.mkdirs()) {
                return
            }
        }
        try {
            // createTempFile adds generated characters between IMG_ and .png, so repeated saves do
            // not overwrite each other.
            val file = File.createTempFile("IMG_", ".png", appDir)
            val out = FileOutputStream(file)
            b.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
            // Lets the gallery index the new file. An IOException anywhere above skips this step
            // silently.
            ImageFileUtils.scanFile(requireContext().applicationContext, file)
        } catch (_: IOException) {
        }
    }

    /**
     * 清空拍摄结果并把预览区域恢复到第一格
     */
    private fun cleanImageCache() {
        // For pos 1–6 this needs cameraView inflated for the same pos by initCameraView. The !!
        // throws if cameraView is null.
        when (pos) {
            // The plain layout only clears the shown image. It leaves currentPhotographNumber
            // unchanged.
            0 -> {
                home_camera_image_show.setImageResource(0)
            }

            // Each collage case clears its cells and moves the preview back to the first cell
            // through gravity. With two stacked halves that is the top one.
            1 -> {
                currentPhotographNumber = 0
                cameraView!!.find<ImageView>(R.id.type_one_camera_image_1).setImageResource(0)
                cameraView!!.find<ImageView>(R.id.type_one_camera_image_2).setImageResource(0)
                layoutParams?.gravity = Gravity.TOP
                layoutParams?.topMargin = 0
            }

            // Four quarters: top-start gravity puts the preview on the top-left cell.
            2 -> {
                currentPhotographNumber = 0
                cameraView!!.find<ImageView>(R.id.type_two_camera_image_1).setImageResource(0)
                cameraView!!.find<ImageView>(R.id.type_two_camera_image_2).setImageResource(0)
                cameraView!!.find<ImageView>(R.id.type_two_camera_image_3).setImageResource(0)
                cameraView!!.find<ImageView>(R.id.type_two_camera_image_4).setImageResource(0)
                layoutParams?.gravity = Gravity.TOP or Gravity.START
                layoutParams?.topMargin = 0
            }

            // Two side-by-side halves: start gravity puts the preview on the left cell.
            3 -> {
                currentPhotographNumber = 0
                cameraView!!.find<ImageView>(R.id.type_three_camera_image_1).setImageResource(0)
                cameraView!!.find<ImageView>(R.id.type_three_camera_image_2).setImageResource(0)
                layoutParams?.gravity = Gravity.START
                layoutParams?.topMargin = 0
            }

            4 -> {
                currentPhotographNumber = 0
                cameraView!!.find<ImageView>(R.id.type_four_camera_image_1).setImageResource(0)
                cameraView!!.find<ImageView>(R.id.type_four_camera_image_2).setImageResource(0)
                cameraView!!.find<ImageView>(R.id.type_four_camera_image_3).setImageResource(0)
                layoutParams?.gravity = Gravity.TOP
                layoutParams?.topMargin = 0
            }

            // The only case that also resets the size and assigns the params back. It restores a
            // full-width preview over the top half.
            5 -> {
                currentPhotographNumber = 0
                cameraView!!.find<ImageView>(R.id.type_five_camera_image_1).setImageResource(0)
                cameraView!!.find<ImageView>(R.id.type_five_camera_image_2).setImageResource(0)
                cameraView!!.find<ImageView>(R.id.type_five_camera_image_3).setImageResource(0)
                layoutParams?.gravity = Gravity.TOP
                layoutParams?.topMargin = 0
                // With a 1080 by 1439 cameraSize this gives 1080 by 719, since 1439 / 2 truncates.
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height / 2
                home_camera_previewView.layoutParams = layoutParams
            }

            6 -> {
                currentPhotographNumber = 0
                cameraView!!.find<ImageView>(R.id.type_six_camera_image_1).setImageResource(0)
                cameraView!!.find<ImageView>(R.id.type_six_camera_image_2).setImageResource(0)
                cameraView!!.find<ImageView>(R.id.type_six_camera_image_3).setImageResource(0)
                cameraView!!.find<ImageView>(R.id.type_six_camera_image_4).setImageResource(0)
                cameraView!!.find<ImageView>(R.id.type_six_camera_image_5).setImageResource(0)
                cameraView!!.find<ImageView>(R.id.type_six_camera_image_6).setImageResource(0)
                layoutParams?.gravity = Gravity.TOP or Gravity.START
                layoutParams?.topMargin = 0
            }
        }
    }

    /**
     * Base width for every ratio and collage size.
     */
    private fun getScreenWidth(): Int {
        val dm =
            DisplayMetrics()
        val display =
            requireActivity().windowManager.defaultDisplay
        display.getMetrics(dm)
        return dm.widthPixels
    }

    /**
     * Restores the controls after a cancelled burst. The burst tip stays visible while
     * photographTimes is above 1, so burst mode remains armed.
     */
    private fun initContinuousModelView() {
        home_camera_image_back.visibility = View.VISIBLE
        home_camera_image_proportion.visibility = View.VISIBLE
        home_camera_image_switch.visibility = View.VISIBLE
        home_camera_image_back.visibility = View.VISIBLE
        home_camera_image_proportion.visibility = View.VISIBLE
        home_camera_image_switch.visibility = View.VISIBLE
        home_camera_left_all.visibility = View.VISIBLE
        home_camera_previewView.visibility = View.VISIBLE
        home_camera_chronometer.visibility = View.GONE
        home_camera_image_take_picture.visibility = View.VISIBLE
        home_camera_complete_all.visibility = View.GONE
        // The tip is shown again only when a burst count larger than 1 is still set.
        if (photographTimes > 1) {
            home_camera_tip_continuous.visibility =
                View.VISIBLE
        } else {
            home_camera_tip_continuous.visibility =
                View.GONE
        }
        home_camera_image_cancel.visibility =
            View.GONE
    }

    /**
     * Picks whichever of 4:3 and 16:9 lies closer to long side / short side. For 1080 by 2340 the
     * ratio is 2.17, 0.83 away from 4:3 and 0.39 from 16:9, so 16:9 wins. For 1080 by 1440 the
     * ratio is exactly 4/3, so 4:3 wins.
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        // A ratio exactly halfway between the two goes to 4:3 because of the <=.
        return if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)
        ) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    /**
     * Shows the live controls again after a 200 ms delay. It does not touch currentViewState or
     * the burst tip.
     */
    private fun initHomeCameraView() {
        CoroutineScope(Dispatchers.Main).launch {
            delay(200)
            home_camera_image_back.visibility = View.VISIBLE
            home_camera_image_proportion.visibility = View.VISIBLE
            home_camera_image_switch.visibility = View.VISIBLE
            home_camera_left_all.visibility = View.VISIBLE
            home_camera_previewView.visibility = View.VISIBLE
            home_camera_complete_all.visibility = View.GONE
            home_camera_image_take_picture.visibility = View.VISIBLE
        }
    }

    /**
     * isShowVideo is not passed on, and the activity always gets isTake true with the feature
     * type.
     */
    private fun openTakeCam(type: Int, isShowVideo: Boolean) {
        val intent = Intent(requireActivity(), LPTakeCamBaseActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("isTake", true)
        startActivity(intent)
    }

    /**
     * Releases what initFView set up: the capture thread, the display listener, the countdown and
     * any runnables still pending.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Once shut down, no further capture callbacks or analyzer frames run.
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        mTimer.stop()
        // Dropping the pending runnables means no posted view work runs after destruction.
        handler.removeCallbacksAndMessages(null) // 清理Handler回调
    }

    override fun onPause() {
        super.onPause()
        // isPaused is set only when a provider existed, so onResume rebinds only after a real
        // unbind. The first start comes from initFView.
        cameraProvider?.let {
            isPaused = true
            it.unbindAll() // 解绑相机，释放资源
        }
    }

    /**
     * isPaused is never reset, so after the first pause every later resume rebinds the camera.
     */
    override fun onResume() {
        super.onResume()
        if (isPaused) {
            startCamera()
        }
    }

    /**
     * 功能当天已解锁时直接进入，否则弹出解锁对话框（首次可免费试用一次）。
     */
    fun showPopup(i: Int) {
        // One key per feature index holds the time of the last unlock. The feature opens directly
        // when that time falls on the current day according to DateUtils.
        val lastUnlockTime = CacheStore.getLong("home_func_unlock_" + i)
        // The key is home_func_unlock_ followed by the feature index, so 3 reads
        // home_func_unlock_3.
        val isUnlocked = DateUtils.isSameDay(Date(lastUnlockTime))
        if (isUnlocked) {
            checkAndRequestPermission(i, false)
            return
        }
        // tryCount counts free trials taken. The free-trial button is offered only while it is
        // still 0.
        var tryCount = CacheStore.getInstance().getValue("tryCount", 0) as Int
        val isShowFreeTrialButton = tryCount < 1
        wmPermissionsDialog =
            HomePopupDialog(
                requireActivity(),
                i,
                !CoreManager.getCoreAllIsShow() || !CoreManager.isCoreTagApp(),
                isShowFreeTrialButton
            )
        // Unlock requests the feature with isShowVideo true. Try first stores the raised trial
        // count, so the button is not offered again.
        wmPermissionsDialog!!.setOnClickListen(object : HomePopupDialog.ClickCallback {
            override fun onUnlock() {
                checkAndRequestPermission(i, true)
            }

            override fun onTry() {
                tryCount++
                CacheStore.getInstance().putValue("tryCount", tryCount)
                checkAndRequestPermission(i, false)
            }
        })
        wmPermissionsDialog!!.show()
    }

    /**
     * Flips between the front and back camera and rebinds. The mirror default in the capture
     * metadata changes with it.
     */
    fun toggleCamera() {
        lensFacing = if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        startCamera()
    }

    /**
     * State 0 does nothing. States 1 and 3 both clear results and restore the controls.
     */
    fun onBackPressed() {
        when (currentViewState) {
            1 -> {
                cleanImageCache()
                initHomeCameraView()
                currentViewState = 0
            }

            // Stops the countdown and the burst, then clears cells and, 500 ms later, restores the
            // burst-mode controls.
            2 -> {
                mTimer.stop()
                if (job != null) {
                    job?.cancel()
                }
                CoroutineScope(Dispatchers.Main).launch {
                    cleanImageCache()
                    delay(500)
                    initContinuousModelView()
                }
                // Set at once here, whereas the cancel button sets it only after the delay.
                currentViewState = 0
            }

            3 -> {
                cleanImageCache()
                initHomeCameraView()
                currentViewState = 0
            }
        }
    }

    /**
     * Sets up the screen once: immersive bar, sizes, executor, display listener, first camera
     * start, popup, preview layout and all click handlers.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initFView() {
        // 设置沉浸式布局
        ImmersiveHelper.fitTopView(requireActivity(), home_camera_ll_bg)
        ImmersionBar.with(requireActivity()).statusBarDarkFont(true)
            .statusBarColor(R.color.color_ffffff).init()

        // 计算并设置相机分辨率
        cameraSize = Size(getScreenWidth(), (heightRatio3To4 * getScreenWidth()).toInt())

        // 初始化相机执行器
        cameraExecutor = Executors.newSingleThreadExecutor()

        // 注册显示管理器监听器，用于处理屏幕旋转等显示事件
        displayManager.registerDisplayListener(displayListener, null)

        // 等PreviewView准备好后再启动相机
        home_camera_previewView.post {
            // The preview's display is available only after attachment, which is why this runs
            // inside post. Both the display id and the first bind therefore wait for it.
            displayId = home_camera_previewView.display.displayId
            startCamera()
        }

        initPopWindow()

        // Must be read before initCameraView, which resizes the preview through this same object.
        layoutParams = home_camera_previewView.layoutParams as FrameLayout.LayoutParams
        // With pos 0 and the 3:4 size on a 1080 px wide screen, the preview becomes 1080 by 1439.
        initCameraView()

        // Opens the settings screen and logs a setting event.
        ClickBinder.bindClick(home_camera_image_back, object : ClickBinder.ClickAction {
            override fun run() {
                MobclickAgent.onEvent(requireActivity(), "setting")
                startActivity(Intent(requireActivity(), LPSettingActivity::class.java))
            }
        })

        // 切换画面比例
        ClickBinder.bindThrottledClick(home_camera_image_proportion, 100L, object : ClickBinder.ClickAction {
            override fun run() {
                // Without the camera permission the tap only asks for it and starts the camera,
                // leaving the ratio unchanged.
                if (RxPermissions(requireActivity()).isGranted("android.permission.CAMERA")) {
                    val height = cameraSize.height
                    // Each ratio is recognised by comparing the current height with a freshly
                    // computed one, so the taps cycle 3:4, 1:1, 9:16, full, then back to 3:4. With
                    // a 1080 px wide screen the 3:4 height is 1439, not 1440, because
                    // heightRatio3To4 is slightly below 4/3 and toInt truncates.
                    if (height == (heightRatio3To4 * getScreenWidth()).toInt()) {
                        cameraSize = Size(getScreenWidth(), getScreenWidth())
                        home_camera_image_proportion.text = "1:1"
                    } else if (height == getScreenWidth()) {
                        // With width 1080 this gives 1919, because heightRatio9To16 is slightly
                        // below 16/9 and toInt truncates.
                        cameraSize = Size(getScreenWidth(), (heightRatio9To16 * getScreenWidth()).toInt())
                        home_camera_image_proportion.text = "9:16"
                    } else if (height == (heightRatio9To16 * getScreenWidth()).toInt()) {
                        cameraSize = Size(getScreenWidth(), getScreenHeight())
                        home_camera_image_proportion.text = "full"
                    } else {
                        cameraSize = Size(getScreenWidth(), (heightRatio3To4 * getScreenWidth()).toInt())
                        home_camera_image_proportion.text = "3:4"
                    }
                    // Rebinds so all use cases take the new target resolution, then resizes the
                    // preview and cells to the new cameraSize.
                    startCamera()
                    initCameraView()
                } else {
                    checkPermissionAndStartCamera(0, true)
                }
            }
        })

        // 切换前后相机
        ClickBinder.bindClick(home_camera_image_switch, object : ClickBinder.ClickAction {
            override fun run() {
                if (RxPermissions(requireActivity()).isGranted("android.permission.CAMERA")) {
                    // Needs the permission, otherwise it only asks and starts the camera on the
                    // current lens.
                    toggleCamera()
                } else {
                    checkPermissionAndStartCamera(0, true)
                }
            }
        })

        // 拼图模式切换
        ClickBinder.bindThrottledClick(home_camera_image_jigsaw, 500L, object : ClickBinder.ClickAction {
            // Switching collage mode on or off always cancels a set burst count, because
            // photographTimes returns to 1.
            override fun run() {
                if (RxPermissions(requireActivity()).isGranted("android.permission.CAMERA")) {
                    isJigsawed = !isJigsawed
                    photographTimes = 1
                    val drawable = resources.getDrawable(R.mipmap.icon_home_camera_continuous, null)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    home_camera_image_continuous.setCompoundDrawables(null, drawable, null, null)
                    home_camera_tip_continuous.visibility = View.GONE
                    home_camera_tip_continuous_model.text = ""
                    // Turning on starts with the two-cell layout 1 and hides the burst button,
                    // since collage and burst modes are exclusive here.
                    if (isJigsawed) {
                        pos = 1
                        val jigsawIcon = resources.getDrawable(R.mipmap.icon_home_camera_jigsaw_check_1, null)
                        jigsawIcon.setBounds(0, 0, jigsawIcon.minimumWidth, jigsawIcon.minimumHeight)
                        home_camera_image_jigsaw.setCompoundDrawables(null, jigsawIcon, null, null)
                        home_camera_image_continuous.visibility = View.GONE
                        val palacesIcon = resources.getDrawable(R.mipmap.icon_home_camera_jigsaw_uncheck_1, null)
                        palacesIcon.setBounds(0, 0, palacesIcon.minimumWidth, palacesIcon.minimumHeight)
                        home_camera_image_palaces.setCompoundDrawables(null, palacesIcon, null, null)
                        home_camera_image_palaces.visibility = View.VISIBLE
                        home_camera_jigsaw_return.visibility = View.VISIBLE
                    } else {
                        // Turning off returns to the plain preview and brings back the burst
                        // button.
                        pos = 0
                        val jigsawIcon = resources.getDrawable(R.mipmap.icon_home_camera_jigsaw_uncheck_1, null)
                        jigsawIcon.setBounds(0, 0, jigsawIcon.minimumWidth, jigsawIcon.minimumHeight)
                        home_camera_image_jigsaw.setCompoundDrawables(null, jigsawIcon, null, null)
                        home_camera_image_continuous.visibility = View.VISIBLE
                        home_camera_image_palaces.visibility = View.GONE
                        home_camera_jigsaw_return.visibility = View.GONE
                    }
                    // Re-lays the preview for the new pos, discarding any earlier collage cells.
                    initCameraView()
                } else {
                    checkPermissionAndStartCamera(0, true)
                }
            }
        })

        // 退出拼图模式
        ClickBinder.bindClick(home_camera_jigsaw_return, object : ClickBinder.ClickAction {
            override fun run() {
                // This button is made visible only when collage mode turns on, so toggling here
                // turns it off, and pos is forced to 0.
                isJigsawed = !isJigsawed
                photographTimes = 1
                val drawable = resources.getDrawable(R.mipmap.icon_home_camera_continuous, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                home_camera_image_continuous.setCompoundDrawables(null, drawable, null, null)
                home_camera_tip_continuous.visibility = View.GONE
                home_camera_tip_continuous_model.text = ""
                pos = 0
                val jigsawIcon = resources.getDrawable(R.mipmap.icon_home_camera_jigsaw_uncheck_1, null)
                jigsawIcon.setBounds(0, 0, jigsawIcon.minimumWidth, jigsawIcon.minimumHeight)
                home_camera_image_jigsaw.setCompoundDrawables(null, jigsawIcon, null, null)
                home_camera_image_continuous.visibility = View.VISIBLE
                home_camera_image_palaces.visibility = View.GONE
                home_camera_jigsaw_return.visibility = View.GONE
                initCameraView()
            }
        })

        ClickBinder.bindClick(home_camera_image_palaces, object : ClickBinder.ClickAction {
            override fun run() {
                if (jigsawPopup != null) {
                    // Marks the current layout as selected in the popup.
                    jigsawPopup?.showPopupWindow(home_camera_image_palaces)
                    jigsawPopup?.setSelectPosition(pos)
                }
            }
        })

        // Throttled to one tap per second. Without the camera permission the tap only requests it.
        ClickBinder.bindThrottledClick(home_camera_image_take_picture, 1000L, object : ClickBinder.ClickAction {
            override fun run() {
                if (RxPermissions(requireActivity()).isGranted("android.permission.CAMERA")) {
                    // A count of 1 takes one shot. A larger count hides the controls, sets state 2
                    // and starts the 5 s countdown.
                    if (photographTimes == 1) {
                        takePicture()
                    } else {
                        // 连拍：隐藏控件并开始倒计时
                        currentViewState = 2
                        home_camera_image_back.visibility = View.GONE
                        home_camera_image_proportion.visibility = View.GONE
                        home_camera_image_switch.visibility = View.GONE
                        home_camera_left_all.visibility = View.GONE
                        home_camera_image_take_picture.visibility = View.GONE
                        home_camera_complete_all.visibility = View.GONE
                        home_camera_tip_continuous.visibility = View.GONE
                        home_camera_image_cancel.visibility = View.VISIBLE
                        // What happens at the end depends on the listener last installed by
                        // beginCountDown.
                        mTimer.start()
                    }
                } else {
                    checkPermissionAndStartCamera(0, true)
                }
            }
        })

        ClickBinder.bindClick(home_camera_image_cancel, object : ClickBinder.ClickAction {
            override fun run() {
                // Cancels the countdown and any running burst, like a back press in state 2.
                mTimer.stop()
                if (job != null) {
                    job?.cancel()
                }
                CoroutineScope(Dispatchers.Main).launch {
                    cleanImageCache()
                    delay(500)
                    initContinuousModelView()
                    // Set only after the 500 ms wait, so the state stays 2 until the controls are
                    // back.
                    currentViewState = 0
                }
            }
        })

        ClickBinder.bindThrottledClick(home_camera_image_continuous, 500L, object : ClickBinder.ClickAction {
            override fun run() {
                // ContinuousModeClick runs only after the storage permission is granted.
                requireActivity().checkPermissions(
                    true,
                    storagePermissions,
                    2
                ) {
                    ContinuousModeClick(this@LPHomeCameraFragment)()
                }
            }
        })

        // 关闭连拍提示
        ClickBinder.bindClick(home_camera_tip_close, object : ClickBinder.ClickAction {
            override fun run() {
                photographTimes = 1
                val drawable = resources.getDrawable(R.mipmap.icon_home_camera_continuous, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                home_camera_image_continuous.setCompoundDrawables(null, drawable, null, null)
                home_camera_tip_continuous.visibility = View.GONE
                home_camera_tip_continuous_model.text = ""
            }
        })

        // Clears the shown result and restores the controls without changing currentViewState.
        ClickBinder.bindClick(home_camera_image_return, object : ClickBinder.ClickAction {
            override fun run() {
                cleanImageCache()
                initHomeCameraView()
            }
        })

        // SavePictureClick runs only after the storage permission is granted.
        ClickBinder.bindClick(home_camera_image_upload, object : ClickBinder.ClickAction {
            override fun run() {
                requireActivity().checkPermissions(
                    true,
                    storagePermissions,
                    2
                ) {
                    SavePictureClick(this@LPHomeCameraFragment)()
                }
            }
        })
    }

    /**
     * 根据拼图类型摆放预览区域和各个格子的尺寸
     */
    private fun initCameraView() {
        // Runs for every pos, so switching layout always drops the single-shot image.
        home_camera_image_show.setImageResource(0)
        // Each collage case removes the old cell layout, inflates a fresh one, and shrinks the
        // preview to exactly one cell. Earlier cell images are therefore lost.
        when (pos) {
            0 -> {
                home_camera_frame_show.removeAllViews()
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height
                home_camera_previewView.layoutParams = layoutParams
                val imageShowParams = home_camera_image_show.layoutParams
                imageShowParams.width = cameraSize.width
                imageShowParams.height = cameraSize.height
                home_camera_image_show.layoutParams = imageShowParams
            }

            // Two stacked halves. With 1080 by 1439 each cell is 1080 by 719.
            1 -> {
                home_camera_frame_show.removeAllViews()
                cameraView = LayoutInflater.from(requireContext()).inflate(R.layout.qt_type_one_camera_image, null)
                home_camera_frame_show.addView(cameraView)
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height / 2
                home_camera_previewView.layoutParams = layoutParams
                cameraView?.find<ImageView>(R.id.type_one_camera_image_1)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 2)
                cameraView?.find<ImageView>(R.id.type_one_camera_image_2)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 2)
            }

            // Two by two quarters, each 540 by 719 with 1080 by 1439.
            2 -> {
                home_camera_frame_show.removeAllViews()
                cameraView = LayoutInflater.from(requireContext()).inflate(R.layout.qt_type_two_camera_image, null)
                home_camera_frame_show.addView(cameraView)
                layoutParams?.width = cameraSize.width / 2
                layoutParams?.height = cameraSize.height / 2
                home_camera_previewView.layoutParams = layoutParams
                cameraView?.find<ImageView>(R.id.type_two_camera_image_1)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
                cameraView?.find<ImageView>(R.id.type_two_camera_image_2)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
                cameraView?.find<ImageView>(R.id.type_two_camera_image_3)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
                cameraView?.find<ImageView>(R.id.type_two_camera_image_4)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
            }

            // Two side-by-side halves, each 540 by 1439 with 1080 by 1439.
            3 -> {
                home_camera_frame_show.removeAllViews()
                cameraView = LayoutInflater.from(requireContext()).inflate(R.layout.qt_type_three_camera_image, null)
                home_camera_frame_show.addView(cameraView)
                layoutParams?.width = cameraSize.width / 2
                layoutParams?.height = cameraSize.height
                home_camera_previewView.layoutParams = layoutParams
                cameraView?.find<ImageView>(R.id.type_three_camera_image_1)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height)
                cameraView?.find<ImageView>(R.id.type_three_camera_image_2)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height)
            }

            // Three stacked rows, each 1080 by 479 with 1080 by 1439, since 1439 / 3 truncates.
            4 -> {
                home_camera_frame_show.removeAllViews()
                cameraView = LayoutInflater.from(requireContext()).inflate(R.layout.qt_type_four_camera_image, null)
                home_camera_frame_show.addView(cameraView)
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height / 3
                home_camera_previewView.layoutParams = layoutParams
                cameraView?.find<ImageView>(R.id.type_four_camera_image_1)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 3)
                cameraView?.find<ImageView>(R.id.type_four_camera_image_2)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 3)
                cameraView?.find<ImageView>(R.id.type_four_camera_image_3)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 3)
            }

            // A full-width top half followed by two half-width cells of the same height.
            5 -> {
                home_camera_frame_show.removeAllViews()
                cameraView = LayoutInflater.from(requireContext()).inflate(R.layout.qt_type_five_camera_image, null)
                home_camera_frame_show.addView(cameraView)
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height / 2
                home_camera_previewView.layoutParams = layoutParams
                cameraView?.find<ImageView>(R.id.type_five_camera_image_1)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 2)
                cameraView?.find<ImageView>(R.id.type_five_camera_image_2)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
                cameraView?.find<ImageView>(R.id.type_five_camera_image_3)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
            }

            // Two columns by three rows, each 540 by 479 with 1080 by 1439.
            6 -> {
                home_camera_frame_show.removeAllViews()
                cameraView = LayoutInflater.from(requireContext()).inflate(R.layout.qt_type_six_camera_image, null)
                home_camera_frame_show.addView(cameraView)
                layoutParams?.width = cameraSize.width / 2
                layoutParams?.height = cameraSize.height / 3
                home_camera_previewView.layoutParams = layoutParams
                cameraView?.find<ImageView>(R.id.type_six_camera_image_1)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
                cameraView?.find<ImageView>(R.id.type_six_camera_image_2)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
                cameraView?.find<ImageView>(R.id.type_six_camera_image_3)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
                cameraView?.find<ImageView>(R.id.type_six_camera_image_4)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
                cameraView?.find<ImageView>(R.id.type_six_camera_image_5)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
                cameraView?.find<ImageView>(R.id.type_six_camera_image_6)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
            }
        }
    }

    /**
     * 取得相机提供程序后，绑定预览、拍照和图像分析用例。
     */
    private fun bindCameraUseCases(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        try {
            // The listener fires only after the future completes, so get returns without waiting.
            cameraProvider = cameraProviderFuture.get()
        } catch (e: InterruptedException) {
            // On failure the method returns before unbinding, so any earlier binding stays in
            // place.
            return
        } catch (e: ExecutionException) {
            return
        }

        // 获取显示屏的度量
        val metrics = DisplayMetrics().also { home_camera_previewView.display.getRealMetrics(it) }
        // The result is not used. The use cases below take their size from cameraSize.
        aspectRatio(metrics.widthPixels, metrics.heightPixels)

        // 获取旋转角度
        val rotation = home_camera_previewView.display.rotation

        // Rebinds the field to a non-null local for the builder calls below.
        val cameraProvider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")

        // 创建预览用例
        preview = Preview.Builder()
            .setTargetRotation(rotation)
            .setTargetResolution(cameraSize)
            .build()

        // 创建图像捕获用例
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setFlashMode(ImageCapture.FLASH_MODE_OFF)
            .setTargetRotation(rotation)
            .setTargetResolution(cameraSize)
            .build()

        // 创建图像分析用例
        val imageAnalyzer = ImageAnalysis.Builder()
            .setTargetResolution(cameraSize)
            .setTargetRotation(rotation)
            .build()
        // The analyzer runs on the same single-thread executor as the capture callbacks. Each frame
        // is closed, or no further frame comes.
        imageAnalyzer.setAnalyzer(
            cameraExecutor,
            ImageAnalysis.Analyzer { image ->
                image.imageInfo.rotationDegrees
                image.close()
            }
        )

        // 解绑所有现有用例以释放资源
        cameraProvider.unbindAll()

        // unbindAll has already run, so a failed bind leaves no use case bound. The error is only
        // logged.
        try {
            // Bound to the fragment's lifecycle with the current lens. Preview, capture and
            // analysis are bound together as one group.
            cameraProvider.bindToLifecycle(this, lensFacing, preview, imageCapture, imageAnalyzer)
            // Attached after binding so frames appear in home_camera_previewView.
            preview?.setSurfaceProvider(home_camera_previewView.surfaceProvider)
        } catch (exc: Exception) {
            Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
        }
    }
}
