/*
 * Shows a chosen image and lets the user switch between the original and five cartoon styles, then
 * save whichever one is displayed to the gallery. initV reads the image source from the intent,
 * draws the original and binds six style tiles; after storage permission, each tile sets imageType
 * and calls toCreateComicImage. A style with no cached bitmap goes through loadRxml, which
 * compresses the file with Luban, base64-encodes it and sends it with a style id through
 * HuoshanRequest; the callback hides the loading dialog and hands the result to loadFinish, which
 * decodes it into bitmap1..bitmap5. imageType is the shared state that picks the tile marker, the
 * request style, the cache slot and what the save button writes.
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
import com.bumptech.glide.Glide
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.base.LPBaseActivity
import com.sc.camera.ybxj.ui.huoshan.dialog.LPLoadingDialog
import com.sc.camera.ybxj.ui.huoshan.dialog.LPRXMHFailDialog
import java.io.File
import com.sc.camera.ybxj.ui.huoshan.dialog.SuccessfullySavedDialog
import app.ui.click.requestPermissions
import app.ui.click.storagePermissions
import app.ui.rx.ClickBinder
import com.sc.camera.ybxj.util.ImageFileUtils
import app.ui.rx.ImmersiveHelper
import app.ui.rx.ToastUtils
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener
import app.core.ui.camera.net.request.HuoshanRequest
import app.core.ui.camera.net.request.UploadCallback

class LPHSRxmhPictureHcActivity : LPBaseActivity() {

    /**
     * Source image string from the "imageUri" extra; Glide loads it directly, and it is passed to
     * ImageFileUtils.getFile for compression and for saving the original.
     */
    var imageUri: String? = null
    /**
     * Selected style: 0 is the original and 1 to 5 are the cartoon styles. Set it before
     * toCreateComicImage, loadRxml and toPictureComposition run, because each reads it to pick its
     * branch.
     */
    var imageType: Int = 0
    /**
     * Cache for style 1's decoded result, and bitmap2..bitmap5 do the same for styles 2 to 5. A
     * null slot makes toCreateComicImage request the style again instead of showing it.
     */
    var bitmap1: Bitmap? = null
    var bitmap2: Bitmap? = null
    var bitmap3: Bitmap? = null
    var bitmap4: Bitmap? = null
    var bitmap5: Bitmap? = null

    var type = 1

    /**
     * Created on the first loading() call and reused after that; unLoading and onDestroy dismiss
     * it.
     */
    private var yjLoadingDialog: LPLoadingDialog? = null
    /**
     * Created lazily by successfullySaved and reused for every later save.
     */
    private var successfullySavedDialog: SuccessfullySavedDialog? = null

    override fun setLayoutId(): Int {
        return R.layout.qt_activity_picture_rlmh
    }

    override fun initD() {
    }

    override fun initV(savedInstanceState: Bundle?) {
        ImmersiveHelper.fitTopView(this, findViewById<RelativeLayout>(R.id.rl))
        type = intent.getIntExtra("type", 1)
        imageUri = intent?.getStringExtra("imageUri")
        // The same source is drawn into both the main preview and the original's tile, and the
        // tile shows a placeholder while it loads.
        Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture))
        Glide.with(this).load(imageUri).placeholder(R.mipmap.camera_default_pic).into(findViewById<ImageView>(R.id.iv_yuantu))

        // Starts on the original, so resetui marks tile 0 before any style tile is clicked.
        imageType = 0
        resetui()

        // Saving goes through the storage permission request, and then toPictureComposition writes
        // whichever image imageType currently selects.
        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_save), object : ClickBinder.ClickAction {
            override fun run() {
                this@LPHSRxmhPictureHcActivity.requestPermissions(storagePermissions, 2) {
                    toPictureComposition()
                }
            }
        })
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(View.OnClickListener {
            finish()
        })
        // Each tile sets imageType inside the block passed to requestPermissions, so the selection
        // changes only when that block runs. The mapping is rl_yutu 0, rl_rmf 1, rl_qtrmf 2,
        // rl_qtgmf 3, rl_fgmh 4, rl_mengm 5.
        ClickBinder.bindClick(
            findViewById<RelativeLayout>(R.id.rl_yutu),
            object : ClickBinder.ClickAction {
                override fun run() {
                    this@LPHSRxmhPictureHcActivity.requestPermissions(storagePermissions, 2) {
                        imageType = 0
                        toCreateComicImage()
                    }
                }
            })
        ClickBinder.bindClick(
            findViewById<RelativeLayout>(R.id.rl_rmf),
            object : ClickBinder.ClickAction {
                override fun run() {
                    this@LPHSRxmhPictureHcActivity.requestPermissions(storagePermissions, 2) {
                        imageType = 1
                        toCreateComicImage()
                    }
                }
            })
        ClickBinder.bindClick(
            findViewById<RelativeLayout>(R.id.rl_qtrmf),
            object : ClickBinder.ClickAction {
                override fun run() {
                    this@LPHSRxmhPictureHcActivity.requestPermissions(storagePermissions, 2) {
                        imageType = 2
                        toCreateComicImage()
                    }
                }
            })
        ClickBinder.bindClick(
            findViewById<RelativeLayout>(R.id.rl_qtgmf),
            object : ClickBinder.ClickAction {
                override fun run() {
                    this@LPHSRxmhPictureHcActivity.requestPermissions(storagePermissions, 2) {
                        imageType = 3

                        toCreateComicImage()
                    }
                }
            })
        ClickBinder.bindClick(
            findViewById<RelativeLayout>(R.id.rl_fgmh),
            object : ClickBinder.ClickAction {
                override fun run() {
                    this@LPHSRxmhPictureHcActivity.requestPermissions(storagePermissions, 2) {
                        imageType = 4
                        toCreateComicImage()
                    }
                }
            })
        ClickBinder.bindClick(
            findViewById<RelativeLayout>(R.id.rl_mengm),
            object : ClickBinder.ClickAction {
                override fun run() {
                    this@LPHSRxmhPictureHcActivity.requestPermissions(storagePermissions, 2) {
                        imageType = 5
                        toCreateComicImage()
                    }
                }
            })
    }

    // Shows the cached result for the selected style, or requests it when missing.
    private fun toCreateComicImage() {
        // initSelect moves the selection marker to imageType and starts a new load on the preview
        // before the branch below sets its image.
        initSelect()
        when (imageType) {
            0 -> {
                Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture))
            }

            // For example, on the first click on rl_rmf bitmap1 is null, so loadRxml runs and the
            // preview waits until loadFinish stores bitmap1. A second click shows bitmap1 without
            // any request.
            1 -> {
                if (bitmap1 == null) {
                    loadRxml()
                } else {
                    Glide.with(this).load(bitmap1).into(findViewById<ImageView>(R.id.iv_picture))
                }
            }

            2 -> {
                if (bitmap2 == null) {
                    loadRxml()
                } else {
                    Glide.with(this).load(bitmap2).into(findViewById<ImageView>(R.id.iv_picture))
                }
            }

            3 -> {
                if (bitmap3 == null) {
                    loadRxml()
                } else {
                    Glide.with(this).load(bitmap3).into(findViewById<ImageView>(R.id.iv_picture))
                }
            }

            4 -> {
                if (bitmap4 == null) {
                    loadRxml()
                } else {
                    Glide.with(this).load(bitmap4).into(findViewById<ImageView>(R.id.iv_picture))
                }
            }

            5 -> {
                if (bitmap5 == null) {
                    loadRxml()
                } else {
                    Glide.with(this).load(bitmap5).into(findViewById<ImageView>(R.id.iv_picture))
                }
            }
        }
    }

    /**
     * Caches the decoded result in the bitmap slot for the current imageType and shows it. Type 0
     * does nothing, because the original is always shown straight from imageUri.
     */
    private fun loadFinish(data: String?) {
        // The slot is chosen from imageType at the moment the response is handled.
        when (imageType) {
            0 -> {
            }

            1 -> {
                // The response string is treated as base64: decodeBase64 gives bytes, and
                // decodeBitmap turns them into the cached Bitmap.
                bitmap1 = ImageFileUtils.decodeBitmap(ImageFileUtils.decodeBase64(data))
                Glide.with(this).load(bitmap1).into(findViewById<ImageView>(R.id.iv_picture))
            }

            2 -> {
                bitmap2 = ImageFileUtils.decodeBitmap(ImageFileUtils.decodeBase64(data))
                Glide.with(this).load(bitmap2).into(findViewById<ImageView>(R.id.iv_picture))
            }

            3 -> {
                bitmap3 = ImageFileUtils.decodeBitmap(ImageFileUtils.decodeBase64(data))
                Glide.with(this).load(bitmap3).into(findViewById<ImageView>(R.id.iv_picture))
            }

            4 -> {
                bitmap4 = ImageFileUtils.decodeBitmap(ImageFileUtils.decodeBase64(data))
                Glide.with(this).load(bitmap4).into(findViewById<ImageView>(R.id.iv_picture))
            }

            5 -> {
                bitmap5 = ImageFileUtils.decodeBitmap(ImageFileUtils.decodeBase64(data))
                Glide.with(this).load(bitmap5).into(findViewById<ImageView>(R.id.iv_picture))
            }
        }
    }

    /**
     * isSuccess is false on any failure, which adds the fail dialog unless the screen is closing or gone.
     * In both cases the loading dialog is dismissed only if it exists and is showing.
     */
    private fun unLoading(isSuccess: Boolean) {
        // The isFinishing and isDestroyed checks keep the dialog off a window that is going away,
        // since the network callbacks can arrive after the screen is closed.
        if (!isSuccess && !isFinishing && !isDestroyed) {
            LPRXMHFailDialog(this).show()
        }
        yjLoadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A request still running keeps no window of this screen open.
        yjLoadingDialog?.dismiss()
    }

    /**
     * Only the view_select marker whose number equals imageType is visible. A value outside 0..5
     * hides all six.
     */
    private fun resetui() {
        findViewById<View>(R.id.view_select_0).visibility =
            if (imageType == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_1).visibility =
            if (imageType == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_2).visibility =
            if (imageType == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_3).visibility =
            if (imageType == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_4).visibility =
            if (imageType == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_5).visibility =
            if (imageType == 5) View.VISIBLE else View.GONE
    }

    private fun toPictureComposition() {


        // Type 0 saves the original through saveBitmap, and styles 1 to 5 save their cached bitmap
        // through savePicture.
        when (imageType) {
            0 -> {
                // The original is decoded again from imageUri here, because only styles 1 to 5
                // keep a bitmap in memory.
                val savedPath = ImageFileUtils.saveBitmap(
                    ImageFileUtils.decodeBitmap(
                        ImageFileUtils.getFile(
                            imageUri
                        )
                    ), this
                )
                this.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$savedPath")
                    )
                )
                successfullySaved()
            }

            1 -> {


                // A style that was never generated still has a null slot, which savePicture
                // reports with a toast instead of saving.
                savePicture(bitmap1)
            }

            2 -> {
                savePicture(bitmap2)
            }

            3 -> {

                savePicture(bitmap3)
            }

            4 -> {

                savePicture(bitmap4)
            }

            5 -> {

                savePicture(bitmap5)
            }
        }
    }


    private fun initSelect() {

        resetui()
        Glide.with(this).load("").into(findViewById<ImageView>(R.id.iv_picture))

    }

    private fun successfullySaved() {
        if (successfullySavedDialog == null) {
            successfullySavedDialog = SuccessfullySavedDialog(this)
        }
        successfullySavedDialog?.show()
    }

    /**
     * Stores the bitmap through ImageFileUtils.store, registers that path with the JPEG MIME type
     * through insertToAlbum, then broadcasts a media scan and shows the success dialog. A null
     * bitmap shows the first toast, and an exception from any of these steps shows the second.
     */
    private fun savePicture(bitmap: Bitmap? = null) {
        try {
            bitmap?.let {
                val savedPath = ImageFileUtils.store(it, this)
                val contentValues = ContentValues()
                contentValues.put(MediaStore.Images.Media.DATA, savedPath)

                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                ImageFileUtils.insertToAlbum(this, contentValues)
                this.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$savedPath")
                    )
                )
                successfullySaved()
            } ?: run {
                ToastUtils.showToast("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showToast("保存失败")
        }

    }

    /**
     * Builds the dialog once and shows it on every call, so repeated requests reuse one instance.
     */
    private fun loading() {
        if (yjLoadingDialog == null) {
            yjLoadingDialog = LPLoadingDialog(this)

            yjLoadingDialog?.show()
        } else {
            yjLoadingDialog?.show()
        }


    }

    // Compresses the source image and requests the cartoon for the selected style.
    fun loadRxml() {
        // The dialog is shown before the style check, so the early return below can close it
        // through unLoading.
        loading()


        // Each cartoon type maps to the style id sent to HuoshanRequest; for example, imageType 3
        // sends "hkcartoon".
        var styleId = ""
        when (imageType) {
            1 -> {
                styleId = "jpcartoon_head"
            }

            2 -> {
                styleId = "jpcartoon"
            }

            3 -> {
                styleId = "hkcartoon"
            }

            4 -> {
                styleId = "classic_cartoon"
            }

            5 -> {
                styleId = "tccartoon"
            }

            else -> {
                //0
                styleId = ""
            }
        }
        // For imageType 0, or any value outside 1..5, styleId stays empty, so the call ends as a
        // failure with the fail dialog and no upload.
        if (styleId.isEmpty()) {
            unLoading(false)
            return
        }
        // The source file is compressed with gear 4 before upload, and the compressed file, not
        // the original, is what gets encoded and sent.
        Luban.compress(
            this,
            ImageFileUtils.getFile(imageUri)
        )
            .putGear(4)
            .launch(object : OnCompressListener {
                override fun onStart() {

                }

                override fun onSuccess(file: File?) {
                    // The compressed file's bytes become the base64 image argument; styleId is the
                    // only argument besides the image that varies.
                    val imageBase64 = ImageFileUtils.encodeBase64(
                        ImageFileUtils.readBytes(file?.absolutePath)
                    )
                    HuoshanRequest().request(
                        1,
                        imageBase64,
                        "",
                        styleId,
                        -1,
                        "",
                        object : UploadCallback {
                            // Each result goes through runOnUiThread before it touches dialogs or
                            // views, so it runs on the main thread whatever thread the callback
                            // arrives on.
                            override fun error() {
                                runOnUiThread {
                                    unLoading(false)
                                }
                            }

                            override fun onSuccess(res: String?) {
                                runOnUiThread {
                                    // The dialog is dismissed first, and then loadFinish decodes,
                                    // caches and displays the result for the current imageType.
                                    unLoading(true)
                                    loadFinish(res)
                                }
                            }
                        })
                }

                // A compression failure is handled like a failed request: the fail dialog is shown
                // and the loading dialog is dismissed.
                override fun onError(e: Throwable?) {
                    runOnUiThread {
                        unLoading(false)
                    }
                }
            })
    }


}
