/*
 * Sends a chosen photo to a remote image service and shows what comes back. The intent's "type"
 * picks the route: type 7 compresses two images and sends both. Type 20 sends one image with an
 * extra style string and the target age, and other types send one image with the age. Type 23
 * reads the reply as JSON scores instead of an image. Each request shows a loading dialog first
 * and closes it through unLoading on the UI thread, and the decoded result bitmap is what the save
 * button stores and records in the cached "templates" list.
 */
package com.sc.camera.ybxj.ui.huoshan.page

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.base.LPBaseActivity
import com.sc.camera.ybxj.ui.huoshan.dialog.LPAgeSelectDialog
import com.sc.camera.ybxj.ui.huoshan.dialog.LPLoadingDialog
import com.sc.camera.ybxj.ui.huoshan.dialog.LPRXMHFailDialog
import com.sc.camera.ybxj.ui.huoshan.dialog.SuccessfullySavedDialog

import app.core.ui.camera.net.request.HuoshanRequest
import app.core.ui.camera.net.request.UploadCallback
import app.ui.rx.ClickBinder
import app.ui.rx.CacheStore
import com.sc.camera.ybxj.util.ImageFileUtils
import app.ui.rx.ImmersiveHelper
import app.ui.rx.ToastUtils

import me.shaohui.advancedluban.OnMultiCompressListener
import me.shaohui.advancedluban.OnCompressListener
import me.shaohui.advancedluban.Luban

import java.io.File
import java.util.ArrayList

import org.json.JSONObject

class LzpxfActivity : LPBaseActivity() {

    /**
     * Request type read from the "type" extra, default 1; it chooses the compression path in
     * loadHuoShan, the reply handling in loadFinish and what the save button does.
     */
    private var homeDisplayType = 1

    /**
     * Second image path from the "imageUri_one" extra; only the type 7 branch reads it.
     */
    private var imageUriOne: String? = null
    private var imageUri: String? = null

    /**
     * Age sent with single-image requests; set from "target_age" (default 5) and replaced when the
     * age dialog reports a choice.
     */
    private var targetAge = 5
    private var ageSelectDialog: LPAgeSelectDialog? = null

    /**
     * Result decoded in loadFinish; it stays null until an image reply arrives, and savePicture
     * turns a null value into the synthesis-failure toast.
     */
    private var bitmap: Bitmap? = null

    private var yjLoadingDialog: LPLoadingDialog? = null

    private var successfullySavedDialog: SuccessfullySavedDialog?= null

    /**
     * Reused input list for the two-image compression; index order here decides which Base64
     * string is which in the callback.
     */
    private val mFileList= mutableListOf<File>()

    /**
     * The dialog is created once and reused, so unLoading and onDestroy dismiss the same instance
     * that was shown.
     */
    private fun loading() {
        if (yjLoadingDialog == null) {
            yjLoadingDialog = LPLoadingDialog(this)
            yjLoadingDialog!!.show()
        } else {
            yjLoadingDialog!!.show()
        }
    }

    /**
     * Writes the bitmap through ImageFileUtils, broadcasts a media scan for the saved file, then
     * puts its path at the front of the cached "templates" list so the newest save comes first.
     * For example, [a, b] becomes [new, a, b], and an empty list becomes [new]. Any exception on
     * the way, including a null path reaching the !! operator, ends in the "保存失败" toast without
     * the success dialog.
     */
    private fun savePicture(bitmap: Bitmap? = null) {
        try {
            if (bitmap != null) {
                val path = ImageFileUtils.saveBitmap(bitmap, this)

                // 通知系统刷新
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, path) // 设置文件路径
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/commic")  // 设置图片的MIME类型
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))  // 通知相册更新

                var templates: MutableList<String> = CacheStore.getInstance().getDataList<String>("templates")
                if (templates.isNotEmpty()){
                    templates.add(0,path!!)
                }else{
                    templates = ArrayList()
                    templates.add(path!!)
                }
                // The whole list is written back each time, keeping newest-first order.
                CacheStore.getInstance().setDataList("templates",templates)

                successfullySaved()
            } else {
                ToastUtils.showToast("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showToast("保存失败")
        }
    }

    /**
     * For type 23 the reply is parsed as JSON and four scores are shown to two decimals. A missing
     * key prints 0.00, and a null or empty reply leaves the score panel hidden. For every other
     * type the reply is Base64 image data, which is decoded into the bitmap field and loaded into
     * the same ImageView that first showed the original photo.
     */
    private fun loadFinish(data: String?) {
        if (homeDisplayType == 23){
            if (data != null && data.isNotEmpty()) {
                val jsonObject = JSONObject(data)
                findViewById<LinearLayout>(R.id.ly_pf).setVisibility(View.VISIBLE)
                val tv_score_detail = findViewById<TextView>(R.id.tv_score_detail)
                // For example, a score_detail of 7.456 is shown as "7.46".
                tv_score_detail.text = String.format("%.2f",jsonObject.optDouble("score_detail", 0.0))
                val stv_core_aesthetics_v2 = findViewById<TextView>(R.id.stv_core_aesthetics_v2)
                stv_core_aesthetics_v2.text = String.format("%.2f",jsonObject.optDouble("score_aesthetics_v2", 0.0))
                val tv_score_luma = findViewById<TextView>(R.id.tv_score_luma)
                tv_score_luma.text = String.format("%.2f",jsonObject.optDouble("score_luma", 0.0))
                val tv_score_face = findViewById<TextView>(R.id.tv_score_face)
                tv_score_face.text = String.format("%.2f",jsonObject.optDouble("score_face", 0.0))

            }
        }else{
            bitmap = ImageFileUtils.decodeBitmap(ImageFileUtils.decodeBase64(data))
            Glide.with(this).load(bitmap).into(findViewById<ImageView>(R.id.iv_picture_lzpxf_picture))
        }
    }

    /**
     * Created on the first successful save and shown again on later saves.
     */
    private fun successfullySaved() {
        if (successfullySavedDialog == null){
            successfullySavedDialog = SuccessfullySavedDialog(this)
        }
        successfullySavedDialog!!.show()
    }

    /**
     * Shows the loading dialog, then compresses the input with Luban at gear 4. In the compression
     * callback it reads the compressed file, Base64-encodes it and posts it with HuoshanRequest.
     * Request success, request failure and compression failure all go through runOnUiThread before
     * they close the dialog or touch views.
     */
    private fun loadHuoShan() {
        loading()
        if (homeDisplayType == 7) {
            // Clearing first keeps exactly two entries, imageUri then imageUriOne, when this runs
            // again.
            mFileList.clear()
            mFileList.add(ImageFileUtils.getFile(imageUri))
            mFileList.add(ImageFileUtils.getFile(imageUriOne))
            Luban
                .compress(this, mFileList)
                .putGear(4)
                .launch(object : OnMultiCompressListener {
                    override fun onStart() {}
                    override fun onSuccess(files: List<File?>?) {
                        // Index 0 holds the compressed imageUri file and index 1 the imageUriOne
                        // file, in the order they were added to mFileList.
                        val base64_a = ImageFileUtils.encodeBase64(ImageFileUtils.readBytes(files?.get(0)?.absolutePath))
                        val base64_b = ImageFileUtils.encodeBase64(ImageFileUtils.readBytes(files?.get(1)?.absolutePath))
                        // the second image goes first in the request
                        HuoshanRequest()
                            .request(homeDisplayType, base64_b, base64_a, "", -1,"", object : UploadCallback {
                                override fun onSuccess(data: String?) {
                                    runOnUiThread {
                                        unLoading(true)
                                        loadFinish(data)
                                    }
                                }

                                override fun error() {
                                    runOnUiThread { unLoading(false) }
                                }
                            })
                    }

                    override fun onError(e: Throwable?) {
                        runOnUiThread{unLoading(false)}

                    }
                })
        }else if(homeDisplayType == 20) {
            Luban
                .compress(this, ImageFileUtils.getFile(imageUri))
                .putGear(4)
                .launch(object : OnCompressListener {
                    override fun onStart() {}
                    override fun onSuccess(file: File?) {
                        val bytes = ImageFileUtils.readBytes(file?.absolutePath)
                        // NO_WRAP keeps the Base64 output on a single line with no line breaks.
                        val base64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
                        HuoshanRequest()
                            .request(homeDisplayType, base64, "", "jzcartoon", targetAge,"", object : UploadCallback {
                                override fun onSuccess(data: String?) {
                                    runOnUiThread {
                                        unLoading(true)
                                        loadFinish(data)
                                    }
                                }

                                override fun error() {
                                    runOnUiThread { unLoading(false) }
                                }
                            })
                    }

                    override fun onError(e: Throwable?) {
                        runOnUiThread{unLoading(false)}
                    }
                })
        }else {
            Luban
                .compress(this, ImageFileUtils.getFile(imageUri))
                .putGear(4)
                .launch(object : OnCompressListener {
                    override fun onStart() {}
                    override fun onSuccess(file: File?) {
                        val bytes = ImageFileUtils.readBytes(file?.absolutePath)
                        val base64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
                        HuoshanRequest()
                            .request(homeDisplayType, base64, "", "", targetAge,"", object : UploadCallback {
                                override fun onSuccess(data: String?) {
                                    runOnUiThread {
                                        unLoading(true)
                                        loadFinish(data)
                                    }
                                }

                                override fun error() {
                                    runOnUiThread { unLoading(false) }
                                }
                            })
                    }

                    override fun onError(e: Throwable?) {
                        runOnUiThread{unLoading(false)}
                    }
                })
        }

    }

    /**
     * On failure the fail dialog opens (unless the screen is closing or gone) before the loading
     * dialog closes; dismiss only runs while the loading dialog is still showing.
     */
    private fun unLoading(isSuccess: Boolean) {
        if (!isSuccess && !isFinishing && !isDestroyed) {
            LPRXMHFailDialog(this).show()
        }
        if (yjLoadingDialog != null) {
            if (yjLoadingDialog!!.isShowing) yjLoadingDialog!!.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A request still running keeps no window of this screen open.
        yjLoadingDialog?.dismiss()
    }

    override fun setLayoutId(): Int {
        return R.layout.qt_activity_picture_lzpxf
    }

    @SuppressLint("SetTextI18n")
    override fun initV(savedInstanceState: Bundle?) {
        var rlFullscreen = findViewById<RelativeLayout>(R.id.rl_picture_lzpxf_all)
        ImmersiveHelper.fitTopView(this, rlFullscreen)
        // Without an intent the defaults stay: type 1, age 5 and no image paths.
        if (intent != null) {
            homeDisplayType = intent.getIntExtra("type", 1)
            targetAge = intent.getIntExtra("target_age", 5)
            imageUri = intent.getStringExtra("imageUri")
            imageUriOne = intent.getStringExtra("imageUri_one")
        }

        // Only type 4 shows the age label, for example "5岁的你" with the default age; for other
        // types it is hidden, so its click handler cannot be reached.
        when (homeDisplayType) {
            4 -> {
                findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).text = "${targetAge}岁的你"
                findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.VISIBLE
            }
            7 -> findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.GONE
            else -> findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility =
                View.GONE

        }

        loadHuoShan()

        Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture_lzpxf_picture))

        ClickBinder.bindClick(findViewById(R.id.tv_picture_lzpxf_age_select), object :
            ClickBinder.ClickAction {
            // Each tap builds a new dialog. Choosing an age updates the label, shows it and reruns
            // loadHuoShan with the new targetAge.
            override fun run() {
                ageSelectDialog = LPAgeSelectDialog(this@LzpxfActivity)
                ageSelectDialog!!.setOnSelectButtonListener(object : LPAgeSelectDialog.OnAgeSelectedListener {
                    override fun onAgeSelected(age: Int) {
                        targetAge = age
                        findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).text =
                            "${targetAge}岁的你"
                        findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility =
                            View.VISIBLE
                        loadHuoShan()
                    }
                })
                ageSelectDialog!!.show()
                // Age 5 preselects item 0 and any other age preselects item 1; the selection is
                // set after show().
                if (targetAge == 5) {
                    ageSelectDialog!!.setSelection(0)
                } else {
                    ageSelectDialog!!.setSelection(1)
                }
            }

        })
        // Type 23 returns scores, not an image, so the button reads "完成" and only closes the
        // screen.
        if (homeDisplayType == 23){
            findViewById<TextView>(R.id.tv_picture_lzpxf_save).setText("完成")
        }
        ClickBinder.bindClick(findViewById(R.id.tv_picture_lzpxf_save), object :
            ClickBinder.ClickAction {
            override fun run() {
                if (homeDisplayType == 23){
                finish()
            }else{
                // bitmap is still null if no image reply has arrived, which savePicture reports
                // with a toast.
                savePicture(bitmap)
            }
            }
        })

        findViewById<ImageView>(R.id.iv_picture_lzpxf_close).setOnClickListener { finish() }

    }

    /**
     * Nothing happens here; all setup runs in initV.
     */
    override fun initD() {}
}
