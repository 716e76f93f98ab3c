/*
 * Shows one of two image paths passed in the launching intent and lets the user switch between
 * them and save. initV must run first: it reads the paths into nowImageUri and firstImg, and the
 * click handlers set up in initD rely on them. Each tile tap sets type, which savePicture reads to
 * pick its branch. A save prepends nowImageUri to the "templates" list in CacheStore and posts
 * mSaveDoneTask on mHandler, which swaps the save bar for the done button two seconds later.
 */
package com.sc.camera.ybxj.ui.camera

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.dialog.LPQuitTipDialog
import com.sc.camera.ybxj.ui.base.LPBaseActivity
import com.sc.camera.ybxj.util.ImageFileUtils

import app.ui.rx.ClickBinder
import app.ui.rx.CacheStore
import app.ui.rx.ImmersiveHelper

import lib.ext.view.setBackgroundRes

class LPImgEnhanceBaseActivity : LPBaseActivity() {

    /**
     * Built on the first close tap and reused after that; a new quit listener is set on every tap,
     * replacing the previous one.
     */
    private var wmQuitTipDialog : LPQuitTipDialog? = null
    override fun initD() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                if (wmQuitTipDialog == null) {
                    wmQuitTipDialog = LPQuitTipDialog(this@LPImgEnhanceBaseActivity)
                }

                wmQuitTipDialog!!.setOnSelectButtonListener(object : LPQuitTipDialog.OnSelectQuitListener {
                    override fun onSelectQuit() {
                        finish()
                    }
                })

                wmQuitTipDialog!!.show()
            }
        })

        // This button finishes without the quit prompt. It only becomes visible after
        // mSaveDoneTask runs.
        findViewById<TextView>(R.id.tv_complte_image_enhance_activity).setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                finish()
            }
        })

        ClickBinder.bindClick(findViewById(R.id.fl_now), object : ClickBinder.ClickAction {
            override fun run() {
                // Setting type to 0 sends the next savePicture call into its first branch.
                type = 0
                com.bumptech.glide.Glide.with(this@LPImgEnhanceBaseActivity)
                        .load(firstImg)
                        .into(findViewById<ImageView>(R.id.iv_image_enhance_activity))
                // The ring drawable marks the selected tile, and the other tile is cleared to
                // transparent, so only one tile is highlighted at a time.
                findViewById<android.widget.FrameLayout>(R.id.fl_now)
                    .setBackgroundRes(R.drawable.shape_primary_ring_r10)
                findViewById<android.widget.FrameLayout>(R.id.fl_txzq)
                    .setBackgroundRes(R.color.transparent)
            }
        })

        ClickBinder.bindClick(findViewById(R.id.fl_txzq), object : ClickBinder.ClickAction {
            @SuppressLint("CheckResult")
            override fun run() {
                // Setting type back to 1 makes savePicture insert into the album before updating
                // the list.
                type = 1
                findViewById<android.widget.FrameLayout>(R.id.fl_now)
                    .setBackgroundRes(R.color.transparent)
                findViewById<android.widget.FrameLayout>(R.id.fl_txzq)
                    .setBackgroundRes(R.drawable.shape_primary_ring_r10)
                com.bumptech.glide.Glide.with(this@LPImgEnhanceBaseActivity)
                        .load(nowImageUri)
                        .into(findViewById<ImageView>(R.id.iv_image_enhance_activity))
            }
        })

        ClickBinder.bindClick(findViewById(R.id.tv_save), object : ClickBinder.ClickAction {
            override fun run() {
                savePicture()
            }
        })
    }

    /**
     * Set only in initV from the "savePath" extra, and null when that extra is missing.
     */
    var nowImageUri : String? = null
    /**
     * Set only in initV from the "firstImage" extra; only the fl_now tap reads it.
     */
    var firstImg : String? = null
    override fun initV(savedInstanceState: Bundle?) {
        ImmersiveHelper.fitTopView(this, findViewById<RelativeLayout>(R.id.rl))

        nowImageUri = intent.getStringExtra("savePath")
        firstImg = intent.getStringExtra("firstImage")
        findViewById<android.widget.FrameLayout>(R.id.fl_now)
            .setBackgroundRes(R.color.transparent)
        findViewById<android.widget.FrameLayout>(R.id.fl_txzq)
            .setBackgroundRes(R.drawable.shape_primary_ring_r10)

        com.bumptech.glide.Glide.with(this)
                .load(nowImageUri)
                .into(findViewById<ImageView>(R.id.iv_image_enhance_activity))

    }

    /**
     * The view ids looked up throughout this class must exist in this layout, or findViewById
     * returns null.
     */
    override fun setLayoutId(): Int = R.layout.qt_image_enhance_activity_wm

    /**
     * Which image is showing: 0 for firstImg, 1 for nowImageUri. The default of 1 matches initV,
     * which highlights fl_txzq and loads nowImageUri.
     */
    var type : Int = 1

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * mSaveDoneTask can touch views when it runs.
     */
    private val mHandler  : Handler = android.os.Handler()

    // Runs after the save delay: hides the progress, swaps the save bar for the done button
    private val mSaveDoneTask = Runnable {
        dismissProgressDialog()
        findViewById<TextView>(R.id.tv_complte_image_enhance_activity)
            .visibility = android.view.View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_save)
            .visibility = android.view.View.GONE
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
    }
    
    /**
     * Both save branches show progress, prepend nowImageUri to the templates list and schedule
     * mSaveDoneTask. Only the type 1 branch inserts into the album first, and only that branch
     * checks that nowImageUri is non-null.
     */
    private fun savePicture() {
        if (type == 0) {
            showProgressDialog(R.string.saveing)
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://${nowImageUri}")))

            // Places the newest path first. For example, [a, b] becomes [path, a, b]. An empty
            // list is replaced by a fresh list holding only the path.
            var dataList : MutableList<String> = CacheStore.getInstance().getDataList("templates")
            if (dataList.size > 0) {
                dataList.add(0, nowImageUri!!)
            } else {
                dataList = arrayListOf<String>()
                dataList.add(nowImageUri!!)
            }
            CacheStore.getInstance().setDataList("templates", dataList)

            // Removing the task before posting it leaves at most one pending. A tap at 0 s and
            // another at 1.5 s run the task once, at 3.5 s.
            mHandler.removeCallbacks(mSaveDoneTask)
            mHandler.postDelayed(mSaveDoneTask, 2000)
        } else if (nowImageUri != null) {
            showProgressDialog(R.string.saveing)
            // A failed insert closes the progress and says so; the list update and the delayed
            // task below then do not run, and 保存 stays for another try.
            try {
                val contentValues = ContentValues()
                // "_data" and "mime_type" are the MediaStore column keys for the file path and the
                // MIME type.
                contentValues.put("_data", nowImageUri)
                contentValues.put("mime_type", "image/jpeg")
                // The !! turns a null result into a NullPointerException, so a null insert takes
                // the same catch path as a thrown error.
                ImageFileUtils.insertToAlbum(this, contentValues)!!
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://${nowImageUri}")))
            } catch (e: Exception) {
                e.printStackTrace()
                dismissProgressDialog()
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                return
            }

            var dataList : MutableList<String> = CacheStore.getInstance().getDataList("templates")
            if (dataList.size > 0) {
                dataList.add(0, nowImageUri!!)
            } else {
                dataList = arrayListOf<String>()
                dataList.add(nowImageUri!!)
            }
            CacheStore.getInstance().setDataList("templates", dataList)

            mHandler.removeCallbacks(mSaveDoneTask)
            mHandler.postDelayed(mSaveDoneTask, 2000)
        } else {
            // Reached only when type is not 0 and nowImageUri is null. No progress dialog is shown
            // here, so none needs dismissing.
            Toast.makeText(this, "合成失败，请重试", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A pending mSaveDoneTask would otherwise touch views and show a toast after the screen is
        // gone.
        mHandler.removeCallbacksAndMessages(null)
    }
}
