/*
 * Shows a captured photo, has it translated as an image, lets the user switch between the original
 * and the translated picture, and saves the result to the gallery. initV reads the photo and the
 * language pair from the intent, previews the first path with Glide and calls startTranslation.
 * That method compresses the image with Luban, fetches an access token and hands a multipart
 * request to the view model. startObserve decodes the Base64 image that comes back into
 * translatedBitmap and moves the screen from its scanning state to its result state, while
 * translationError moves it back and shows a tip. pasteImg and translatedBitmap together gate
 * toggling and saving, and a new language pair or a replacement photo reruns the same translation
 * path.
 */
package com.sc.camera.ybxj.ui.translation

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import app.ui.click.*
import app.config.ApiHosts
import app.ad.dialog.CommonTipDialog
import com.sc.camera.ybxj.util.ImageFileUtils
import app.ui.rx.ClickBinder
import app.ui.rx.ImmersiveHelper
import app.ui.rx.ToastUtils

import com.bumptech.glide.Glide
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.net.RetrofitClientLP
import com.sc.camera.ybxj.ui.base.LPBaseVMActivity
import com.sc.camera.ybxj.viewmodel.LMTranslationViewModelLM

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.koin.androidx.viewmodel.ext.android.getViewModel

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * The view model comes from Koin through initVM, and the layout comes from setLayoutId.
 */
class LMTranslationActivity : LPBaseVMActivity<LMTranslationViewModelLM>() {

    /**
     * Holds the Base64 image text from the last translation result; an empty or null value means
     * there is no usable result.
     */
    private var pasteImg: String? = null

    private var commonTipDialog: app.permission.dialog.CommonTipDialog? = null

    private var translationDialog: LMTranslationDialog? = null
    private var photos: LMPhotoAlbumBean? = null
    private var contentType = 0
    private var translatedBitmap: Bitmap? = null
    /**
     * Saving runs only while this is false.
     */
    private var isLoad = false
    private var progressDisposable: Disposable? = null
    private var commonTipDialogJS: CommonTipDialog? = null


    private fun showTip(){
        // One dialog is created lazily and reused; its confirm button closes the activity, so an
        // empty result ends the screen.
        commonTipDialog = commonTipDialog ?: app.permission.dialog.CommonTipDialog(this, "", "没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确")
        commonTipDialog?.show()
        commonTipDialog?.setOnConfirmListener {
            finish()
        }
    }
    /**
     * These defaults hold until initV overwrites them from the intent or the language dialog
     * replaces them.
     */
    private var from: String = "auto"
    private var to: String = "en"
    private var fromTxt: String = "自动检测"
    private var toTxt: String = "英语"
    private  fun saveAfterLogin(){
        checkLogin {
            save()
        }
    }

    private fun save(){
        // The millisecond timestamp gives each save its own file name.
        val newFile = ImageFileUtils.createFile(this, "${System.currentTimeMillis()}.jpg")
        // Callers reach this only after checking that translatedBitmap is non-null, so the assertion
        // holds on that path.
        if (saveBitmap(translatedBitmap!!,newFile)) {
            val cv = ContentValues()
            // The DATA column points the MediaStore entry at the file just written, and the scan
            // broadcast below asks the media scanner to index that same path.
            cv.put(MediaStore.Images.Media.DATA, newFile.absolutePath)
            cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            val uri =
                ImageFileUtils.insertToAlbum(this, cv)!!
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + newFile.absolutePath)
                )
            )
            // The toast, result code 999 and finish() run only once saveBitmap returned true.
            ToastUtils.showToast("保存成功")
            setResult(999, Intent())
            finish()
        }
    }



    @SuppressLint("SetTextI18n", "CheckResult")
    private fun startTranslation() {
        // Puts the screen into its scanning state: the re-shoot and save buttons are hidden, the
        // close button is shown, and the scanner view is cleared and shown. startObserve reverses
        // this on success.
        findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
        findViewById<TextView>(R.id.tv_save).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        findViewById<LMAutoScannerView>(R.id.scanner_view).setText("")
        findViewById<LMAutoScannerView>(R.id.scanner_view).visibility = View.VISIBLE

        // Only the first path is translated, and the call throws if photos or its paths are null.
        val paths = photos!!.paths!!
        Luban.with(this)
            .load(paths[0])
            .ignoreBy(100)
            .setCompressListener(object : OnCompressListener {
                override fun onSuccess(file: File) {
                    // The token request and the upload run on Dispatchers.IO, so they stay off the
                    // main thread that Luban calls back on.
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            // A new Retrofit client is built for every translation.
                            val response = RetrofitClientLP(ApiHosts.APP_API_TYPE).service.getAccessToken()
                            val token = response.access_token
                            token?.let {
                                // Only a non-empty token leads to a request; otherwise nothing is
                                // posted to either LiveData.
                                if (token.isNotEmpty()) {
                                    // The form sends the language pair, fixed values for v and
                                    // paste, and the compressed file as the "image" part.
                                    val params = HashMap<String, RequestBody>()
                                    params["from"] = textPart(from)
                                    params["to"] = textPart(to)
                                    params["v"] = textPart("3")
                                    params["paste"] = textPart("1")
                                    viewModel.getTranslation(token, params, filePart(file, "image"))
                                }
                            }
                        } catch (e: Exception) {
                            // e.g. no network: reported as a failed translation
                            viewModel.translationError.postValue(true)
                        }

                    }
                }

                override fun onStart() {
                }

                override fun onError(e: Throwable) {
                    Log.v("baiudorc", e.message.toString())
                    // A compression failure goes through the same error LiveData, so the user sees
                    // the same reset and tip as for a network failure.
                    viewModel.translationError.postValue(true)
                }
            }).launch()
    }

    private var type = 1

    /**
     * type records which picture is on screen: 1 for the translated one, 0 for the original. The
     * hint text names the picture that the next tap will show.
     */
    private fun showSwitchHint(newType: Int) {
        type = newType
        findViewById<TextView>(R.id.tv_qh).visibility = View.VISIBLE
        if (type == 1) {
            findViewById<TextView>(R.id.tv_qh).text = "点击图片切换原图"
        } else {
            findViewById<TextView>(R.id.tv_qh).text = "点击图片切换译图"
        }
        // intervalRange(0, 4, 0, 1, SECONDS) emits at 0, 1, 2 and 3 seconds and then completes, so
        // the hint disappears about three seconds after it appears.
        progressDisposable = Flowable.intervalRange(0, 4, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
            }
            .doOnComplete {
                findViewById<TextView>(R.id.tv_qh).visibility = View.GONE
            }.subscribe()
    }


    private fun showBackTip(){
        // The re-shoot prompt reuses this same dialog, so the title and content are set again on
        // every show to replace whichever text was used last.
        commonTipDialogJS = commonTipDialogJS ?: CommonTipDialog(this, "提示", "返回将放弃已拍摄页面，确认返回吗？", false)
        commonTipDialogJS?.let {
            with(it){
                setConfirmListener {
                    finish()
                }
                show()
                setTitle("提示")
                setContent("返回将放弃已拍摄页面，确认返回吗？")
            }
        }
    }
    @SuppressLint("CheckResult")
    override fun initV(savedInstanceState: Bundle?) {
        ImmersiveHelper.fitTopView(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            showBackTip()
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            showBackTip()
        }

        // The photo, content type, language codes and their display labels all come from the
        // launching intent.
        if (intent != null) {
            photos = intent.getParcelableExtra<LMPhotoAlbumBean>("photos")
            contentType = intent.getIntExtra("contentType", 0)
            from = intent.getStringExtra("from").toString()
            to = intent.getStringExtra("to").toString()
            fromTxt = intent.getStringExtra("fromTxt").toString()
            toTxt = intent.getStringExtra("toTxt").toString()
            findViewById<TextView>(R.id.tv_form).text = fromTxt
            findViewById<TextView>(R.id.tv_to).text = toTxt
        }
        // Without a photo the screen stays idle; with one, translation starts right away on the
        // preview.
        photos?.let {
            Glide.with(this)
                .load(it.paths!![0])
                .into(findViewById<ImageView>(R.id.iv_translation_content))
            startTranslation()
        }

        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_agin_shoot), object : ClickBinder.ClickAction {
            override fun run() {
                // The re-shoot confirm only closes this screen, which shares the back prompt's
                // dialog instance.
                commonTipDialogJS = commonTipDialogJS ?: CommonTipDialog(this@LMTranslationActivity, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？", false)
                commonTipDialogJS?.let {
                    with(it){
                        setConfirmListener {
                            finish()
                        }
                        show()
                        setTitle("重拍替换")
                        setContent("重拍替换将删除当前图片，确定重拍吗？")
                    }
                }
            }
        })
        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_save), object : ClickBinder.ClickAction {
            override fun run() {
                // Asks for storage permissions with request code 2. Saving then needs both a
                // result string and a decoded bitmap; if either is missing, the empty-result tip
                // appears instead.
                this@LMTranslationActivity.checkPermissions(true, storagePermissions,2){
                    if (!pasteImg.isNullOrEmpty() && translatedBitmap != null) {
                        if (!isLoad)
                            saveAfterLogin()
                    } else {
                        showTip()
                    }
                }
            }
        })
        ClickBinder.bindClick(findViewById<ImageView>(R.id.iv_translation_content), object : ClickBinder.ClickAction {
            override fun run() {
                // Tapping does nothing until a translation has succeeded.
                if (!pasteImg.isNullOrEmpty() && translatedBitmap != null) {
                    when (type) {
                        // Picture 1, the translated one, is showing, so the original path is
                        // reloaded and type flips to 0; the else branch does the reverse.
                        1 -> {
                            photos?.let {
                                Glide.with(this@LMTranslationActivity)
                                    .load(it.paths!![0])
                                    .into(findViewById<ImageView>(R.id.iv_translation_content))
                            }
                            type = 0
                        }
                        else -> {
                            findViewById<ImageView>(R.id.iv_translation_content)
                                .setImageBitmap(translatedBitmap)
                            type = 1
                        }
                    }
                    // Disposing the running timer first keeps an older countdown from hiding the
                    // new hint early.
                    progressDisposable?.dispose()
                    showSwitchHint(type)
                }
            }
        })
        ClickBinder.bindClick(findViewById<RelativeLayout>(R.id.ly_translation), object : ClickBinder.ClickAction {
            override fun run() {
                // The dialog is created once and shares this view model. The listener is set again
                // on each open, and a selection updates both labels and retranslates the current
                // photo.
                translationDialog = translationDialog ?: LMTranslationDialog(this@LMTranslationActivity, viewModel)
                translationDialog?.showDialog(supportFragmentManager)
                translationDialog?.setOnSelectContentListener(object : LMTranslationDialog.OnSelectContentListener{
                    override fun onSelectContent(
                        mfrom: String,
                        mto: String,
                        mfromTxt: String,
                        mtoTxt: String
                    ) {
                        from = mfrom
                        to = mto
                        fromTxt = mfromTxt
                        toTxt = mtoTxt
                        findViewById<TextView>(R.id.tv_form).text = fromTxt
                        findViewById<TextView>(R.id.tv_to).text = toTxt
                        startTranslation()
                    }
                })
            }
        })
    }

    override fun startObserve() {
        viewModel.translation.observe(this) {
            // pasteImg is stored even when it is empty, which keeps the toggle and save checks
            // false.
            pasteImg = it.pasteImg
            if (!it.pasteImg.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_save).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
                findViewById<LMAutoScannerView>(R.id.scanner_view).visibility = View.GONE
                ToastUtils.showToast("翻译成功")
                // Base64.DEFAULT accepts standard Base64 with line breaks; the decoded bytes go
                // straight to BitmapFactory.
                val decodedString: ByteArray = Base64.decode(it.pasteImg, Base64.DEFAULT)
                // decodeByteArray returns null for bytes that are not an image. translatedBitmap then
                // stays null and save falls back to the tip.
                translatedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(translatedBitmap)
                // The translated picture is what shows first, so the hint starts in state 1.
                showSwitchHint(1)
            }
        }

        viewModel.translationError.observe(this) { shouldReset ->
            if (shouldReset) {
                // Clearing both fields disables toggling and saving until the next success.
                translatedBitmap = null
                pasteImg = ""
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_save).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
                showTip()
            }
        }
    }
    override fun initD() {

    }

    override fun setLayoutId() = R.layout.activity_translation

    override fun initVM(): LMTranslationViewModelLM {
        return getViewModel()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Request 600 with result 601 brings a replacement photo. Its first path overwrites
            // the current first path in place, and the preview, hint and translation then restart
            // for it.
            if (requestCode == 600 && resultCode == 601) {
                if (data != null) {
                    val picked = data.getParcelableExtra<Parcelable>("photos") as LMPhotoAlbumBean
                    photos!!.paths!!.set(0, picked.paths!![0])
                    if (picked.paths != null && picked.paths!!.size > 0) {
                        photos?.let {
                            Glide.with(this)
                                .load(it.paths!![0])
                                .into(findViewById<ImageView>(R.id.iv_translation_content))
                            // The old hint timer is stopped and the hint is hidden before the new
                            // translation starts.
                            progressDisposable?.dispose()
                            findViewById<TextView>(R.id.tv_qh).text = "点击图片切换原图"
                            findViewById<TextView>(R.id.tv_qh).visibility = View.GONE
                            startTranslation()
                        }
                    }
                }
            }

            // The login screen's result only checks the login state; nothing runs on it.
            if (requestCode == REQUEST_CODE_LOGIN){
                if (isLogin) {  }
            }
        }catch (e: Exception){

        }
    }


    /**
     * The back key asks for confirmation through showBackTip instead of closing at once.
     */
    override fun onBackPressed() {
        showBackTip()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the hint countdown so it does not touch views after the activity is gone.
        progressDisposable?.dispose()
    }


    /**
     * Each text field becomes a plain request body labelled multipart/form-data; these bodies fill
     * the params map used in startTranslation.
     */
    fun textPart(text: String): RequestBody =
        RequestBody.create("multipart/form-data".toMediaTypeOrNull(), text)

    /**
     * Wraps the file as the multipart part with the given name, keeping the file's own name.
     */
    fun filePart(file: File, name: String): MultipartBody.Part {
        // The part's media type comes from the string "File"; OkHttp's toMediaTypeOrNull returns
        // null when a string cannot be parsed as a media type.
        val requestBody = RequestBody.create("File".toMediaTypeOrNull(), file)
        return MultipartBody.Part.createFormData(name, file.name, requestBody)
    }
    /**
     * Writes the bitmap as JPEG at quality 100 and returns true only when the write and close
     * finish without an exception.
     */
    fun saveBitmap(bm: Bitmap, file: File?): Boolean {
        try {
            val out =  FileOutputStream(file)
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
            return true
        } catch (e: FileNotFoundException) {
            // A FileNotFoundException is only printed, and control reaches the final return false.
            e.printStackTrace()
        } catch (e: IOException) {
            return false
        }
        return false
    }
}
