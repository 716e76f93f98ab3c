/*
 * Lets the user pick the original photo or one of seven cartoon styles, then save the chosen
 * picture to the gallery. The photo comes in through the "imageUri" intent extra. For a style, the
 * photo is compressed with Luban, sent Base64-encoded to HuoshanRequest, and the decoded reply is
 * kept in the matching bitmapN field. Every later view or save of that style reuses the kept
 * bitmap and makes no new request. Each tile click and the save button first go through the
 * storage permission request. selectIndex then steers every branch: marker visibility, the preview
 * load, the style name and where the result is stored.
 */
package com.sc.camera.ybxj.ui.huoshan.page

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.ui.camera.net.request.HuoshanRequest
import app.core.ui.camera.net.request.UploadCallback
import app.ui.click.requestPermissions
import app.ui.click.storagePermissions
import app.ui.rx.ClickBinder
import app.ui.rx.CacheStore
import com.sc.camera.ybxj.util.ImageFileUtils
import app.ui.rx.ImmersiveHelper
import app.ui.rx.ToastUtils
import com.bumptech.glide.Glide
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.base.LPBaseActivity
import com.sc.camera.ybxj.ui.huoshan.dialog.LPLoadingDialog
import com.sc.camera.ybxj.ui.huoshan.dialog.LPRXMHFailDialog
import com.sc.camera.ybxj.ui.huoshan.dialog.SuccessfullySavedDialog
import me.shaohui.advancedluban.OnCompressListener
import me.shaohui.advancedluban.Luban
import java.io.File

class RxtxActivity : LPBaseActivity() {

    /**
     * Results for styles 1..7, where bitmapN belongs to selectIndex N. Each stays null until a
     * request for that style succeeds. A null entry makes loadSelectedImage send a request, and
     * makes savePicture show a failure toast instead of saving.
     */
    var bitmap1: Bitmap? = null
    var bitmap2: Bitmap? = null
    var bitmap3: Bitmap? = null
    var bitmap4: Bitmap? = null
    var bitmap5: Bitmap? = null
    var bitmap6: Bitmap? = null
    var bitmap7: Bitmap? = null

    /**
     * Stays null if the activity was started without an intent. It is read again by the index-0
     * save and by the compressor, so it must point to a file that ImageFileUtils.getFile can
     * resolve.
     */
    private var imageUri: String? = null
    /**
     * Created on first use and then reused, so showLoadingDialog and setLoadingDone always work on
     * the same dialog instance.
     */
    private var loadingDialog: LPLoadingDialog? = null
    private var successfullySavedDialog: SuccessfullySavedDialog? = null

    /**
     * 0 is the original image and 1..7 are the styles. These values must stay in step with
     * view_select_0..7 and the when branches in saveSelectedPicture, loadSelectedImage,
     * requestPictureTransform and setBitmapFromBase64.
     */
    private var selectIndex = 0
    /**
     * Passed unchanged to HuoshanRequest and defaults to 1 when the "type" extra is absent.
     */
    private var imageType = 1

    override fun setLayoutId(): Int {
        return R.layout.qt_activity_picture_rxtx
    }

    override fun initD() {

    }

    /**
     * The extras are read before the Glide loads, because both image views use imageUri.
     */
    override fun initV(bundle: Bundle?) {
        val rl_picture_bbfx_all = findViewById<RelativeLayout>(R.id.rl_picture_bbfx_all)
        ImmersiveHelper.fitTopView(this, rl_picture_bbfx_all)

        if (intent != null) {
            imageType = intent.getIntExtra("type", 1)
            imageUri = intent.getStringExtra("imageUri")
        }
        // The large preview shows the original photo. The thumbnail below also shows it, with a
        // placeholder until it loads, and it stays the same whatever style is selected.
        Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture_rxtx_picture))
        Glide.with(this).load(imageUri)
            .placeholder(R.mipmap.camera_default_pic)
            .into(findViewById<ImageView>(R.id.iv_picture_rxtx_yuantu))

        // 默认选中原图
        selectIndex = 0
        // Marks the original tile as selected before any click handler can change the index.
        updateSelectViews()

        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_picture_bbfx_save), object : ClickBinder.ClickAction {
            override fun run() {
                // Saving happens only inside the storage request. Switching styles below goes
                // through the same request.
                this@RxtxActivity.requestPermissions(storagePermissions, 2) {
                    saveSelectedPicture()
                }
            }
        })
        findViewById<ImageView>(R.id.iv_picture_bbfx_close).setOnClickListener {
            finish()
        }

        // The index changes only inside the permission callback. If the user denies storage
        // access, the previous selection and preview stay as they were.
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_picture_rxtx_yuantu), object : ClickBinder.ClickAction {
            override fun run() {
                this@RxtxActivity.requestPermissions(storagePermissions, 2) {
                    selectIndex = 0
                    loadSelectedImage()
                }
            }
        })
        // The tile order matches the style strings in requestPictureTransform. For example, this
        // tile sets index 1, which requestPictureTransform maps to "pixar".
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_picture_rxtx_prs), object : ClickBinder.ClickAction {
            override fun run() {
                this@RxtxActivity.requestPermissions(storagePermissions, 2) {
                    selectIndex = 1
                    loadSelectedImage()
                }
            }
        })
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_picture_rxtx_3dkt), object : ClickBinder.ClickAction {
            override fun run() {
                this@RxtxActivity.requestPermissions(storagePermissions, 2) {
                    selectIndex = 2
                    loadSelectedImage()
                }
            }
        })
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_picture_rxtx_tianshi), object : ClickBinder.ClickAction {
            override fun run() {
                this@RxtxActivity.requestPermissions(storagePermissions, 2) {
                    selectIndex = 3
                    loadSelectedImage()
                }
            }
        })
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_picture_rxtx_emo), object : ClickBinder.ClickAction {
            override fun run() {
                this@RxtxActivity.requestPermissions(storagePermissions, 2) {
                    selectIndex = 4
                    loadSelectedImage()
                }
            }
        })
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_picture_rxtx_mmf), object : ClickBinder.ClickAction {
            override fun run() {
                this@RxtxActivity.requestPermissions(storagePermissions, 2) {
                    selectIndex = 5
                    loadSelectedImage()
                }
            }
        })
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_picture_rxtx_bpf), object : ClickBinder.ClickAction {
            override fun run() {
                this@RxtxActivity.requestPermissions(storagePermissions, 2) {
                    selectIndex = 6
                    loadSelectedImage()
                }
            }
        })
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.rl_picture_rxtx_fsh), object : ClickBinder.ClickAction {
            override fun run() {
                this@RxtxActivity.requestPermissions(storagePermissions, 2) {
                    selectIndex = 7
                    loadSelectedImage()
                }
            }
        })
    }

    /**
     * Creates the dialog once and shows the same instance after every successful save.
     */
    private fun showSuccessfullySaved() {
        if (successfullySavedDialog == null) {
            successfullySavedDialog = SuccessfullySavedDialog(this)
        }
        successfullySavedDialog!!.show()
    }

    /**
     * When selectIndex is in 0..7, exactly one of the eight markers is visible. Any other value
     * hides all of them.
     */
    private fun updateSelectViews() {
        val v0 = findViewById<View>(R.id.view_select_0)
        v0.visibility = if (selectIndex == 0) View.VISIBLE else View.GONE
        val v1 = findViewById<View>(R.id.view_select_1)
        v1.visibility = if (selectIndex == 1) View.VISIBLE else View.GONE
        val v2 = findViewById<View>(R.id.view_select_2)
        v2.visibility = if (selectIndex == 2) View.VISIBLE else View.GONE
        val v3 = findViewById<View>(R.id.view_select_3)
        v3.visibility = if (selectIndex == 3) View.VISIBLE else View.GONE
        val v4 = findViewById<View>(R.id.view_select_4)
        v4.visibility = if (selectIndex == 4) View.VISIBLE else View.GONE
        val v5 = findViewById<View>(R.id.view_select_5)
        v5.visibility = if (selectIndex == 5) View.VISIBLE else View.GONE
        val v6 = findViewById<View>(R.id.view_select_6)
        v6.visibility = if (selectIndex == 6) View.VISIBLE else View.GONE
        val v7 = findViewById<View>(R.id.view_select_7)
        v7.visibility = if (selectIndex == 7) View.VISIBLE else View.GONE
    }

    /**
     * Index 0 decodes the original file and writes a new copy with ImageFileUtils.saveBitmap.
     * Unlike savePicture, this branch has no try/catch and does not add the path to the
     * "templates" list. Indices 1..7 save the kept bitmap, if there is one.
     */
    private fun saveSelectedPicture() {
        when (selectIndex) {
            0 -> {
                val file = ImageFileUtils.getFile(imageUri)
                val bmp = ImageFileUtils.decodeBitmap(file)
                val savedPath = ImageFileUtils.saveBitmap(bmp, this)
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + savedPath)))
                showSuccessfullySaved()
            }
            1 -> savePicture(bitmap1)
            2 -> savePicture(bitmap2)
            3 -> savePicture(bitmap3)
            4 -> savePicture(bitmap4)
            5 -> savePicture(bitmap5)
            6 -> savePicture(bitmap6)
            7 -> savePicture(bitmap7)
        }
    }

    /**
     * Clears and re-marks the selection first, then either shows the kept result or starts a
     * request. For example, the first tap on index 3 finds bitmap3 null and calls
     * requestPictureTransform. After that request succeeds, a second tap loads bitmap3 straight
     * into the preview with no network call.
     */
    private fun loadSelectedImage() {
        refreshPicture()
        when (selectIndex) {
            0 -> Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture_rxtx_picture))
            1 -> if (bitmap1 == null) requestPictureTransform() else Glide.with(this).load(bitmap1).into(findViewById<ImageView>(R.id.iv_picture_rxtx_picture))
            2 -> if (bitmap2 == null) requestPictureTransform() else Glide.with(this).load(bitmap2).into(findViewById<ImageView>(R.id.iv_picture_rxtx_picture))
            3 -> if (bitmap3 == null) requestPictureTransform() else Glide.with(this).load(bitmap3).into(findViewById<ImageView>(R.id.iv_picture_rxtx_picture))
            4 -> if (bitmap4 == null) requestPictureTransform() else Glide.with(this).load(bitmap4).into(findViewById<ImageView>(R.id.iv_picture_rxtx_picture))
            5 -> if (bitmap5 == null) requestPictureTransform() else Glide.with(this).load(bitmap5).into(findViewById<ImageView>(R.id.iv_picture_rxtx_picture))
            6 -> if (bitmap6 == null) requestPictureTransform() else Glide.with(this).load(bitmap6).into(findViewById<ImageView>(R.id.iv_picture_rxtx_picture))
            7 -> if (bitmap7 == null) requestPictureTransform() else Glide.with(this).load(bitmap7).into(findViewById<ImageView>(R.id.iv_picture_rxtx_picture))
        }
    }

    /**
     * Moves the selection marker and loads a new model into the main preview before the branch in
     * loadSelectedImage picks what to show.
     */
    private fun refreshPicture() {
        updateSelectViews()
        Glide.with(this).load("").into(findViewById<ImageView>(R.id.iv_picture_rxtx_picture))
    }

    /**
     * Any exception from saving or from the cache update is caught here and reported with the
     * "保存失败" toast, so the screen stays open.
     */
    private fun savePicture(bitmap: Bitmap? = null) {
        try {
            if (bitmap == null) {
                ToastUtils.showToast("图像合成失败，请重新合成")
            } else {
                // The save path must not be null, because the !! operators below would throw. That
                // throw would fall into the catch block and produce the failure toast, even though
                // the file write may already have happened.
                val savedPath = ImageFileUtils.saveBitmap(bitmap, this)
                val values: ContentValues = ContentValues()
                values.put(MediaStore.Images.Media.DATA, savedPath)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/commic")
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + savedPath)))

                // Keeps a newest-first list of saved paths under the "templates" key. For example,
                // ["a","b"] becomes [new,"a","b"]. An empty list is replaced by a fresh list that
                // holds only the new path.
                var templates = CacheStore.getInstance().getDataList<String>("templates")
                if (templates.size > 0) {
                    templates.add(0, savedPath!!)
                } else {
                    templates = ArrayList()
                    templates.add(savedPath!!)
                }
                CacheStore.getInstance().setDataList("templates", templates)
                showSuccessfullySaved()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showToast("保存失败")
        }
    }

    /**
     * The loading dialog is shown before any check. Every exit path, including the early return
     * and all three failure callbacks, must therefore end in setLoadingDone, or the dialog stays
     * on screen.
     */
    fun requestPictureTransform() {
        showLoadingDialog()
        // Maps the current selection to the style name sent to the server. For example, index 5
        // gives "amcartoon" and index 7 gives "ukiyoe_cartoon".
        var style = ""
        when (selectIndex) {
            1 -> style = "pixar"
            2 -> style = "3d_cartoon"
            3 -> style = "angel"
            4 -> style = "demon"
            5 -> style = "amcartoon"
            6 -> style = "bopu_cartoon"
            7 -> style = "ukiyoe_cartoon"
        }
        // The style is empty only when selectIndex is outside 1..7, such as 0 for the original
        // image.
        if (style.isEmpty()) {
            setLoadingDone(false)
            return
        }

        // 先压缩原图，再按所选风格生成图片
        Luban.compress(this, ImageFileUtils.getFile(imageUri))
            .putGear(4)
            .launch(object : OnCompressListener {
                override fun onStart() {

                }

                // The compressed file's bytes are Base64-encoded and sent along with imageType and
                // the chosen style. The reply is expected to be a Base64 image string.
                override fun onSuccess(file: File?) {
                    val imageBase64 = ImageFileUtils.encodeBase64(ImageFileUtils.readBytes(file?.absolutePath))
                    HuoshanRequest()
                        .request(
                            imageType,
                            imageBase64,
                            "",
                            "",
                            -1,
                            style,
                            object : UploadCallback {
                                // Request and compressor callbacks may arrive off the main thread.
                                // Dialogs and Glide targets are touched only inside runOnUiThread.
                                override fun onSuccess(data: String?) {
                                    runOnUiThread {
                                        // The loading dialog is dismissed before decoding. The
                                        // result goes into the slot named by selectIndex at the
                                        // moment the reply arrives.
                                        setLoadingDone(true)
                                        setBitmapFromBase64(data)
                                    }
                                }

                                override fun error() {
                                    runOnUiThread {
                                        setLoadingDone(false)
                                    }
                                }
                            }
                        )
                }

                override fun onError(e: Throwable?) {
                    runOnUiThread {
                        setLoadingDone(false)
                    }
                }
            })
    }

    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LPLoadingDialog(this)
            loadingDialog!!.show()
        } else {
            loadingDialog!!.show()
        }
    }

    /**
     * Decodes the Base64 reply into a bitmap, stores it in the field for the current index, and
     * shows it in the preview. For index 0 or any index outside 1..7, nothing is stored or shown.
     */
    private fun setBitmapFromBase64(data: String?) {
        when (selectIndex) {
            1 -> {
                bitmap1 = ImageFileUtils.decodeBitmap(ImageFileUtils.decodeBase64(data))
                Glide.with(this).load(bitmap1).into(findViewById<ImageView>(R.id.iv_picture_rxtx_picture))
            }
            2 -> {
                bitmap2 = ImageFileUtils.decodeBitmap(ImageFileUtils.decodeBase64(data))
                Glide.with(this).load(bitmap2).into(findViewById<ImageView>(R.id.iv_picture_rxtx_picture))
            }
            3 -> {
                bitmap3 = ImageFileUtils.decodeBitmap(ImageFileUtils.decodeBase64(data))
                Glide.with(this).load(bitmap3).into(findViewById<ImageView>(R.id.iv_picture_rxtx_picture))
            }
            4 -> {
                bitmap4 = ImageFileUtils.decodeBitmap(ImageFileUtils.decodeBase64(data))
                Glide.with(this).load(bitmap4).into(findViewById<ImageView>(R.id.iv_picture_rxtx_picture))
            }
            5 -> {
                bitmap5 = ImageFileUtils.decodeBitmap(ImageFileUtils.decodeBase64(data))
                Glide.with(this).load(bitmap5).into(findViewById<ImageView>(R.id.iv_picture_rxtx_picture))
            }
            6 -> {
                bitmap6 = ImageFileUtils.decodeBitmap(ImageFileUtils.decodeBase64(data))
                Glide.with(this).load(bitmap6).into(findViewById<ImageView>(R.id.iv_picture_rxtx_picture))
            }
            7 -> {
                bitmap7 = ImageFileUtils.decodeBitmap(ImageFileUtils.decodeBase64(data))
                Glide.with(this).load(bitmap7).into(findViewById<ImageView>(R.id.iv_picture_rxtx_picture))
            }
        }
    }

    /**
     * On failure, shows a new fail dialog each time, then hides the loading dialog if it is
     * visible. The success path only hides the loading dialog.
     */
    private fun setLoadingDone(success: Boolean) {
        // A screen closing or gone shows no fail dialog.
        if (!success && !isFinishing && !isDestroyed) {
            LPRXMHFailDialog(this).show()
        }
        // The isShowing check lets this run safely even when the dialog was never shown or was
        // already dismissed.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A request still running keeps no window of this screen open.
        loadingDialog?.dismiss()
    }
}
