/*
 * Shows a picture with a row of tiles, one per entry in styles, and swaps the shown image for a
 * restyled version fetched by HuoshanRequest when a tile is picked. A tile click sets selectIndex
 * and calls showSelected, which shows the original for index 0, a cached entry from results, or
 * starts request. request compresses the file with Luban, sends it Base64-encoded with the tile's
 * code, and on the UI thread stores the decoded answer and shows it if that tile is still
 * selected. save writes the original or the cached result for the selected tile.
 */
package com.sc.camera.ybxj.ui.huoshan.page

import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.core.ui.camera.net.request.HuoshanRequest
import app.core.ui.camera.net.request.UploadCallback
import app.ui.click.requestPermissions
import app.ui.click.storagePermissions
import app.ui.rx.ClickBinder
import app.ui.rx.DensityUtil
import app.ui.rx.ImmersiveHelper
import app.ui.rx.ToastUtils
import com.bumptech.glide.Glide
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.base.LPBaseActivity
import com.sc.camera.ybxj.ui.huoshan.dialog.LPLoadingDialog
import com.sc.camera.ybxj.ui.huoshan.dialog.LPRXMHFailDialog
import com.sc.camera.ybxj.ui.huoshan.dialog.SuccessfullySavedDialog
import com.sc.camera.ybxj.util.ImageFileUtils
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener
import java.io.File

/**
 * Hairstyles (type 8): the chosen picture ("imageUri") and a row of hairstyles. Picking one sends the compressed
 * picture with that style to the Volcano API once and keeps the result; "原图" shows the picture itself. Save
 * writes the shown one to the album.
 */
class BbfxActivity : LPBaseActivity() {

    /** Tile names and the hairstyle each one asks for; index 0 is the original picture. */
    private val styles = listOf("原图" to "", "刘海" to "101", "长发" to "201", "卷发" to "502", "短发" to "603")

    /** Results by style index, filled as they arrive. */
    private val results = HashMap<Int, Bitmap>()

    /**
     * Sent with every request; the intent can override the default of 8.
     */
    private var type = 8
    private var imageUri: String? = null
    /**
     * Index into styles of the tile shown; tiles are added in the order of styles, so it is also
     * the tile's child index in the row.
     */
    private var selectIndex = 0
    /**
     * Created on the first request and reused for later ones.
     */
    private var loadingDialog: LPLoadingDialog? = null
    private var successfullySavedDialog: SuccessfullySavedDialog? = null

    override fun setLayoutId(): Int = R.layout.qt_activity_picture_bbfx

    override fun initD() {}

    override fun initV(bundle: Bundle?) {
        ImmersiveHelper.fitTopView(this, findViewById<RelativeLayout>(R.id.rl_picture_bbfx_all))
        type = intent.getIntExtra("type", 8)
        imageUri = intent.getStringExtra("imageUri")
        // The original is shown at start, matching selectIndex 0.
        Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))

        val row = findViewById<LinearLayout>(R.id.ll_picture_bbfx_styles)
        // Each tile's click captures its own index.
        styles.forEachIndexed { index, style ->
            val tile = TextView(this)
            tile.text = style.first
            tile.gravity = Gravity.CENTER
            tile.setTextColor(ContextCompat.getColor(this, R.color.color333333))
            val size = DensityUtil.dp2px(64f)
            // Tiles are 64 dp squares, 8 dp apart.
            row.addView(tile, LinearLayout.LayoutParams(size, size).apply { rightMargin = DensityUtil.dp2px(8f) })
            ClickBinder.bindClick(tile, object : ClickBinder.ClickAction {
                override fun run() {
                    selectIndex = index
                    showSelected()
                }
            })
        }
        // Marks tile 0 before any click.
        markSelected()

        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_picture_bbfx_save), object : ClickBinder.ClickAction {
            override fun run() {
                // Storage permission is asked on each save; save runs only from the grant
                // callback.
                this@BbfxActivity.requestPermissions(storagePermissions, 2) {
                    save()
                }
            }
        })
        findViewById<ImageView>(R.id.iv_picture_bbfx_close).setOnClickListener { finish() }
    }

    private fun markSelected() {
        val row = findViewById<LinearLayout>(R.id.ll_picture_bbfx_styles)
        for (i in 0 until row.childCount) {
            // Child i of the row is tile i, so the row must hold only these tiles.
            row.getChildAt(i).setBackgroundResource(
                if (i == selectIndex) R.drawable.shape_primary_ring_r10 else R.color.color_f5f5f5
            )
        }
    }

    private fun showSelected() {
        markSelected()
        val view = findViewById<ImageView>(R.id.iv_picture_bbfx_picture)
        val result = results[selectIndex]
        when {
            // Index 0 is checked first, so the original is never requested and never cached.
            selectIndex == 0 -> Glide.with(this).load(imageUri).into(view)
            result != null -> Glide.with(this).load(result).into(view)
            else -> request(selectIndex)
        }
    }

    private fun request(index: Int) {
        // One dialog serves all requests; a second tap while one runs shows the same dialog.
        if (loadingDialog == null) loadingDialog = LPLoadingDialog(this)
        loadingDialog!!.show()
        // The request sends the compressed copy, not the original file.
        Luban.compress(this, ImageFileUtils.getFile(imageUri)).putGear(4).launch(object : OnCompressListener {
            override fun onStart() {}

            override fun onSuccess(file: File?) {
                val image = ImageFileUtils.encodeBase64(ImageFileUtils.readBytes(file?.absolutePath))
                // Sends type, the encoded image and this tile's code from styles; the other
                // arguments are fixed.
                HuoshanRequest().request(type, image, "", styles[index].second, -1, "", object : UploadCallback {
                    override fun onSuccess(data: String?) {
                        // Decoding, caching and showing run on the UI thread, where showSelected
                        // changes views.
                        runOnUiThread {
                            val bitmap = ImageFileUtils.decodeBitmap(ImageFileUtils.decodeBase64(data))
                            // An answer that does not decode counts as a failure and caches
                            // nothing, so picking the tile again sends a new request.
                            if (bitmap == null) {
                                finishLoading(false)
                            } else {
                                finishLoading(true)
                                results[index] = bitmap
                                // Stored even if another tile was picked meanwhile; it shows only
                                // if this tile is still selected, and later picks of it use the
                                // cache.
                                if (selectIndex == index) showSelected()
                            }
                        }
                    }

                    override fun error() {
                        runOnUiThread { finishLoading(false) }
                    }
                })
            }

            override fun onError(e: Throwable?) {
                finishLoading(false)
            }
        })
    }

    private fun finishLoading(success: Boolean) {
        // A screen closing or gone shows no fail dialog.
        if (!success && !isFinishing && !isDestroyed) LPRXMHFailDialog(this).show()
        // Dismissed only when showing, so repeat calls do nothing.
        if (loadingDialog?.isShowing == true) loadingDialog!!.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A request still running keeps no window of this screen open.
        loadingDialog?.dismiss()
    }

    private fun save() {
        // Index 0 saves the decoded original file; other tiles save their cached result, which is
        // null until a request for that tile has succeeded.
        val bitmap = if (selectIndex == 0) ImageFileUtils.decodeBitmap(ImageFileUtils.getFile(imageUri))
        else results[selectIndex]
        if (bitmap == null) {
            ToastUtils.showToast("图像合成失败，请重新合成")
        } else if (ImageFileUtils.saveBitmap(bitmap, this) == null) {
            ToastUtils.showToast("保存失败")
        } else {
            // Created on the first successful save and reused after.
            if (successfullySavedDialog == null) successfullySavedDialog = SuccessfullySavedDialog(this)
            successfullySavedDialog!!.show()
        }
    }
}
