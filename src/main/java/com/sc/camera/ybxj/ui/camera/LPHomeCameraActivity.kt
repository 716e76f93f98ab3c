package com.sc.camera.ybxj.ui.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.click.allPermissionsGranted
import app.ui.click.locationPermissions
import app.ui.rx.ClickBinder
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.adapter.LPMarkAdapter
import com.sc.camera.ybxj.dialog.LPMarkDialog
import com.sc.camera.ybxj.dialog.LPMarkLocationTipDialog
import com.sc.camera.ybxj.dialog.LPRequestLocationPermissionDialog
import com.sc.camera.ybxj.dialog.LPTakeCameraUseDialog
import com.sc.camera.ybxj.model.LPCityBean
import com.sc.camera.ybxj.model.LPMarkMode
import com.sc.camera.ybxj.ui.base.LPBaseHomeCameraActivity
import com.sc.camera.ybxj.util.ImageFileUtils
import com.sc.camera.ybxj.util.LPLocationUtils
import com.tbruyelle.rxpermissions3.RxPermissions
import kotlin.jvm.internal.Ref

/**
 * The watermark camera. LPHomeCameraFragment takes, shows and saves the pictures (ratio, lens,
 * burst with countdown, collage layouts); this screen lays the watermark template picked in
 * LPMarkDialog over them, filled in from the location LPLocationUtils cached, and saves picture
 * and watermark together.
 */
class LPHomeCameraActivity : LPBaseHomeCameraActivity() {
    private lateinit var fragment: LPHomeCameraFragment
    private var markMode: LPMarkMode? = null
    private var markDialog: LPMarkDialog? = null
    private val markAdapter by lazy { LPMarkAdapter(this) }
    private val maxWidth = Ref.IntRef()
    private val maxHeight = Ref.IntRef()

    override fun setLayoutId(): Int = R.layout.qt_activity_home_camera_host

    override fun initV(bundle: Bundle?) {
        fragment = supportFragmentManager.findFragmentById(R.id.home_camera_container) as? LPHomeCameraFragment
            ?: LPHomeCameraFragment().also {
                supportFragmentManager.beginTransaction().add(R.id.home_camera_container, it).commitNow()
            }
        val markView = findViewById<RecyclerView>(R.id.home_camera_mark_view)
        markView.layoutManager = LinearLayoutManager(this)
        markView.adapter = markAdapter
        // The watermark is dragged within the picture area, whose size the refs follow.
        markView.setOnTouchListener(MarkDragTouchListener(maxWidth, maxHeight, this))
        findViewById<View>(R.id.home_camera_mark_layer).addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            maxWidth.element = v.width
            maxHeight.element = v.height
        }
        ClickBinder.bindClick(findViewById(R.id.home_camera_mark), object : ClickBinder.ClickAction {
            override fun run() {
                showMarkDialog()
            }
        })
        if (bundle == null) {
            LPTakeCameraUseDialog(this).show()
        }
    }

    override fun initD() {
        if (allPermissionsGranted(*locationPermissions)) {
            locate()
        }
    }

    override fun onBackPressed() {
        // Back first leaves a shown picture, a burst or a collage; from the live preview it closes.
        if (fragment.currentViewState == 0) {
            super.onBackPressed()
        } else {
            fragment.onBackPressed()
        }
    }

    fun getMarkMode(): LPMarkMode? = markMode

    /**
     * Takes the watermark off the picture.
     */
    fun clearMark() {
        markMode = null
        findViewById<View>(R.id.home_camera_mark_view).visibility = View.GONE
    }

    /**
     * Saves the shown picture (or collage) with the watermark drawn where it lies over it, then
     * clears the picture.
     */
    fun saveWithMark() {
        val photo = if (fragment.layoutType == 0) findViewById<View>(R.id.home_camera_image_show) else fragment.cameraView
        val mark = findViewById<View>(R.id.home_camera_mark_view)
        if (photo != null && photo.width > 0 && photo.height > 0) {
            val bitmap = Bitmap.createBitmap(photo.width, photo.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            photo.draw(canvas)
            val photoAt = IntArray(2).also { photo.getLocationInWindow(it) }
            val markAt = IntArray(2).also { mark.getLocationInWindow(it) }
            canvas.translate((markAt[0] - photoAt[0]).toFloat(), (markAt[1] - photoAt[1]).toFloat())
            mark.draw(canvas)
            ImageFileUtils.saveBitmap(bitmap, this)
            bitmap.recycle()
        }
        fragment.resetViews()
    }

    fun showControls() = fragment.showControls()

    /**
     * The shots of one burst and the shot taken at each step, for takeBurstPictures.
     */
    fun getBurstCount(): Int = fragment.getPhotographTimes()

    fun takeBurstPicture(index: Int) = fragment.triggerTakePictureAndSave(index)

    /**
     * Without the location permission the request dialog comes first; refusing it shows the tip
     * that the templates then show no place.
     */
    private fun showMarkDialog() {
        if (allPermissionsGranted(*locationPermissions)) {
            locate()
            openMarkDialog()
            return
        }
        val dialog = LPRequestLocationPermissionDialog()
        dialog.onLocationDialogClickListener = object : LPRequestLocationPermissionDialog.OnLocationDialogClickListener {
            override fun onConfirmClick() {
                openMarkDialog()
                RxPermissions(this@LPHomeCameraActivity).requestEach(*locationPermissions)
                    .all { it.granted }
                    .subscribe { granted ->
                        if (granted) locate() else LPMarkLocationTipDialog(this@LPHomeCameraActivity).show()
                    }
            }

            override fun onCancelClick() {
                openMarkDialog()
                LPMarkLocationTipDialog(this@LPHomeCameraActivity).show()
            }
        }
        dialog.show(supportFragmentManager)
    }

    private fun openMarkDialog() {
        val dialog = markDialog ?: LPMarkDialog(this).also {
            it.setOnSelectModeListener(object : LPMarkDialog.OnSelectModeListener {
                override fun onClear() {
                    ClearMarkAction(this@LPHomeCameraActivity)()
                }

                override fun onSelectMode(mode: LPMarkMode) {
                    showMark(mode)
                }
            })
            markDialog = it
        }
        dialog.show()
    }

    /**
     * The picked template goes over the picture at its top left, without the frame that marks
     * the selection in the list.
     */
    private fun showMark(mode: LPMarkMode) {
        markMode = LPMarkMode(mode.type, false, mode.title)
        markAdapter.setList(listOf(markMode!!))
        val markView = findViewById<View>(R.id.home_camera_mark_view)
        val params = markView.layoutParams as FrameLayout.LayoutParams
        params.leftMargin = 0
        params.topMargin = 0
        markView.layoutParams = params
        markView.visibility = View.VISIBLE
    }

    /**
     * LPLocationUtils stores the fix where the templates read it; they are redrawn with it.
     */
    private fun locate() {
        LPLocationUtils.getInstance().startLocation(object : LPLocationUtils.OnCityListener {
            override fun onCityLocated(city: LPCityBean) {
                markAdapter.notifyDataSetChanged()
                markDialog?.notifyData()
            }
        })
    }
}
