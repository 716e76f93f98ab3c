/*
 * Turns a picture passed in by Intent into a looping video on screen and lets the user save that
 * video to the album. initV reads the "type" and "imageUri" extras and shows the picture as a
 * preview. loadVideo then compresses the picture with Luban, Base64-encodes it and uploads it
 * through HuoshanRequest, with a loading dialog up while this runs. Every result hops to the UI
 * thread through runOnUiThread and ends in unLoading. On success, loadFinish swaps the preview for
 * the video view and stores videoFile, which saveVideo and onRestart later read.
 */
package com.sc.camera.ybxj.ui.huoshan.page

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import app.core.ui.camera.net.request.HuoshanRequest
import app.core.ui.camera.net.request.UploadCallback
import com.sc.camera.ybxj.ui.huoshan.dialog.SuccessfullySavedDialog
import app.ui.click.requestPermissions
import app.ui.click.storagePermissions
import app.ui.rx.ClickBinder
import com.sc.camera.ybxj.util.ImageFileUtils
import app.ui.rx.ImmersiveHelper
import app.ui.rx.ToastUtils

import com.bumptech.glide.Glide
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.base.LPBaseActivity
import com.sc.camera.ybxj.ui.huoshan.dialog.LPLoadingDialog
import com.sc.camera.ybxj.ui.huoshan.dialog.LPRXMHFailDialog
import com.sc.camera.ybxj.ui.huoshan.view.CustomerVideoView

import java.io.File

import me.shaohui.advancedluban.OnCompressListener
import me.shaohui.advancedluban.Luban

class HzpActivity : LPBaseActivity() {

    // 存储视频文件
    private var videoFile: File? = null
    /**
     * Filled from the "imageUri" extra; serves both as the Glide preview source and as the file
     * that gets compressed.
     */
    private var imageUri : String?= null
    //保存成功弹窗
    private var successfullySavedDialog : SuccessfullySavedDialog?=null

    private var yjLoadingDialog: LPLoadingDialog? =null // 加载对话框

    // 来自 Intent 的 "type"，上传时传给 HuoshanRequest
    private var homeDisplayType = 1


    /**
     * videoFile is set only by loadFinish, so pressing save before a successful upload shows the
     * "synthesis failed" toast instead of saving. A null return from saveToAlbum counts as
     * failure.
     */
    private fun saveVideo() {
        // 检查是否已经得到视频文件
        if (videoFile != null) {
            // 如果已得到，则尝试将视频添加到相册
            if (ImageFileUtils.saveToAlbum(this,videoFile!!.absolutePath) != null) {
                successfullySaved()
            } else {
                ToastUtils.showToast("保存失败")
            }
        } else {
            // 如果没有视频文件，则提示用户
            ToastUtils.showToast("图像合成失败，请重新合成")
        }
    }

    /**
     * Built once on first save and reused, so repeated saves show the same dialog.
     */
    private fun successfullySaved() {
        if (successfullySavedDialog == null){
            successfullySavedDialog= SuccessfullySavedDialog(this)
        }
        successfullySavedDialog!!.show()
    }



    /**
     * The first completion restarts playback and turns looping on, so later plays repeat without
     * firing the listener again.
     */
    private fun loadFinish(data:String?) {
        videoFile = ImageFileUtils.getFile(data)
        findViewById<ImageView>(R.id.iv_picture_hzp_picture).visibility= View.GONE
        findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).visibility= View.VISIBLE
        findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).setVideoPath(videoFile?.absolutePath)
        findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).start()
        findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).setOnCompletionListener {mp ->
            if (!mp.isLooping){
                mp.start()
                mp.isLooping = true
            }
        }
    }




    /**
     * Created lazily, so repeated loads reuse one dialog; both branches end by showing it.
     */
    private fun loading() {
        if (yjLoadingDialog == null) {
            yjLoadingDialog = LPLoadingDialog(this)
            yjLoadingDialog?.show()
        }else{
            yjLoadingDialog?.show()
        }
    }

    /**
     * On failure the fail dialog is shown first (unless the screen is closing or gone), then the
     * loading dialog is closed if it is still showing.
     */
    private fun unLoading(isSuccess: Boolean) {
        if (!isSuccess && !isFinishing && !isDestroyed) {
            LPRXMHFailDialog(this).show()
        }
        // Checking isShowing first means a dialog already closed is left alone.
        if (yjLoadingDialog != null) {
            if (yjLoadingDialog!!.isShowing) {
                yjLoadingDialog!!.dismiss()
            }
        }
    }




    /**
     * Must run after imageUri and homeDisplayType are read from the Intent, because both feed the
     * compression and the request.
     */
    private fun loadVideo() {
        loading()
        // 压缩图像
        Luban.compress(this, ImageFileUtils.getFile(imageUri))
            .putGear(4)
            // 设置压缩监听器
            .launch(object : OnCompressListener {
                override fun onStart() {

                }

                // The compressed file is read by its path; a null file passes a null path to
                // readBytes.
                override fun onSuccess(file: File?) {

                    // 读取压缩后的文件，编码为 Base64 文本上传
                    val bytes = ImageFileUtils.readBytes(file?.absolutePath)
                    val imageBase64 = ImageFileUtils.encodeBase64(bytes)
                    // 创建 HuoshanRequest 并设置回调，用于处理图像上传后的响应。
                    HuoshanRequest().request(homeDisplayType, imageBase64, "", "", -1, "", object : UploadCallback {
                        override fun onSuccess(videoPath: String?){
                            // The views and dialogs touched here must be changed on the main
                            // thread, so the callback result is posted there.
                            runOnUiThread {
                                // 更新UI
                                unLoading(true)
                                // The spinner is closed before the preview is swapped for the
                                // video.
                                loadFinish(videoPath)
                            }
                        }


                        // 当上传失败时调用此方法
                        override fun error() {
                            // 更新UI
                            runOnUiThread {
                                unLoading(false)
                            }
                        }
                    })

                }

                // A compression failure takes the same path as an upload error and shows the fail
                // dialog.
                override fun onError(e: Throwable?) {
                    // 更新UI
                    runOnUiThread {
                        unLoading(false)
                    }
                }
            })
    }

    override fun setLayoutId(): Int = R.layout.qt_activity_picture_hzp
    override fun initD() {

    }


    override fun onPause() {
        super.onPause()
        // 暂停视频播放
        findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).pause()

    }

    /**
     * Runs only once a video exists. It reloads the path, so playback starts over from the
     * beginning, and it attaches the same loop-on-first-completion listener as loadFinish.
     */
    override fun onRestart() {
        super.onRestart()
        // 恢复视频播放
        if (videoFile != null) {
            // 设置视频源
            findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).setVideoPath(videoFile?.absolutePath)
            // 开始播放视频
            findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).start()
            // 添加视频播放完成监听器
            findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).setOnCompletionListener {mp ->
                if (!mp.isLooping){
                    mp.start()
                    mp.isLooping = true
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A request still running keeps no window of this screen open.
        yjLoadingDialog?.dismiss()
    }

    /**
     * The extras are read before loadVideo starts. A missing "imageUri" leaves imageUri null for
     * both the preview and the compression.
     */
    override fun initV(savedInstanceState: Bundle?) {
        //全面屏适配
        val rlAll = findViewById<RelativeLayout>(R.id.rl_picture_hzp_all)
        ImmersiveHelper.fitTopView(this,rlAll)
        intent?.let {
            // Without the extra, the type passed to HuoshanRequest stays 1.
            homeDisplayType = it.getIntExtra("type", 1)
            imageUri = it.getStringExtra("imageUri")
        }

        // 压缩并上传图片，获取合成后的视频地址
        loadVideo()
        // The picture stays visible while the upload runs; loadFinish hides it once the video
        // arrives.
        Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture_hzp_picture))
        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_picture_hzp_save),object : ClickBinder.ClickAction{
            override fun run() {
                // saveVideo runs only when the storage request lets the block through.
                this@HzpActivity.requestPermissions(storagePermissions, 2) {
                    saveVideo()
                }
            }

        })
        // Closing finishes the screen without waiting for a running upload; onDestroy then
        // dismisses the loading dialog.
        findViewById<ImageView>(R.id.iv_picture_hzp_close).setOnClickListener {
            finish()
        }
    }

}
