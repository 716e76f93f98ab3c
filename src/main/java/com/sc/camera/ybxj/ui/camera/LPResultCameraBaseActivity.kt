package com.sc.camera.ybxj.ui.camera

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.dialog.LPQuitTipDialog
import com.sc.camera.ybxj.ui.base.LPBaseActivity
import com.sc.camera.ybxj.util.ImageFileUtils
import app.ui.click.requestPermissions
import app.ui.click.storagePermissions
import app.ui.rx.ClickBinder
import app.ui.rx.CacheStore
import app.ui.rx.ImmersiveHelper

class LPResultCameraBaseActivity : LPBaseActivity() {
    private var quitTipDialog: LPQuitTipDialog? = null
    var mImageUri: String? = null
    var isSavePic = false

    override fun initD() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // Created once and reused; the quit listener is set again on every click.
            if (quitTipDialog == null) {
                quitTipDialog = LPQuitTipDialog(this@LPResultCameraBaseActivity)
            }
            quitTipDialog!!.setOnSelectButtonListener(object : LPQuitTipDialog.OnSelectQuitListener {
                override fun onSelectQuit() {
                    finish()
                }

            })
            quitTipDialog!!.show()
        }

        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_complte), object : ClickBinder.ClickAction {
            override fun run() {
                // The button reads "保存" until the picture has been saved
                if (findViewById<TextView>(R.id.tv_complte).text.equals("保存")) {
                    (this@LPResultCameraBaseActivity).requestPermissions(storagePermissions, 2) {
                        if (mImageUri != null) {
                            if (!isSavePic) {
                                savePicture()
                            }
                        }
                    }
                } else {
                    // Reached once saveDoneTask has changed the label to "完成", so the second click
                    // closes the screen.
                    finish()
                }
            }
        })
    }

    override fun initV(savedInstanceState: Bundle?) {
        ImmersiveHelper.fitTopView(this, findViewById<RelativeLayout>(R.id.rl_title))
        // With no "savePath" extra, mImageUri stays null and the save click does nothing.
        mImageUri = intent.getStringExtra("savePath")
        Glide.with(this).load(mImageUri).into(findViewById<ImageView>(R.id.iv_now_picture))
    }

    override fun setLayoutId(): Int {
        return R.layout.qt_activity_comic_camera_wm
    }


    // Registers the image with the media store and prepends its path to the stored "templates" list
    private fun savePicture() {
        // Set before saving so later clicks never save again; a failed insert below resets it.
        isSavePic = true
        if (mImageUri != null) {
            showProgressDialog(R.string.saveing)
            try {
                val contentValues = android.content.ContentValues()
                contentValues.put(android.provider.MediaStore.MediaColumns.DATA, mImageUri)
                contentValues.put(
                    android.provider.MediaStore.MediaColumns.MIME_TYPE, "image/jpeg"
                )
                ImageFileUtils.insertToAlbum(this, contentValues)!!

                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + mImageUri)
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // Nothing was saved: no list update and no 完成, so 保存 can be tapped again.
                dismissProgressDialog()
                isSavePic = false
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                return
            }

            var list: MutableList<String> = CacheStore.getInstance().getDataList("templates")
            if (list.size > 0) {
                // The newest path goes first; an empty stored list is replaced by a new one-item
                // list.
                list.add(0, mImageUri!!)
            } else {
                list = mutableListOf()
                list.add(mImageUri!!)
            }
            CacheStore.getInstance().setDataList("templates", list)

            // Dropping any pending task first leaves at most one queued, so the progress dialog
            // shows for 2000 ms and then the label flips once.
            handler.removeCallbacks(saveDoneTask)
            this.handler.postDelayed(saveDoneTask, 2000)
        }
    }

    private val handler = Handler()

    private val saveDoneTask = Runnable {
        dismissProgressDialog()
        findViewById<TextView>(R.id.tv_complte).text = "完成"
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending saveDoneTask would otherwise touch views and show a toast after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null)
    }
}
