/*
 * Opens the picture named by the intent in a CropView and saves the crop to the album when save is
 * pressed. initV sets square mode from crop_type before handing the bitmap to the view. save turns
 * the view's crop into one picture or nine tiles and closes the screen only when every one of them
 * was saved.
 */
package com.sc.camera.ybxj.ui.crop

import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.rx.ClickBinder
import app.ui.rx.ImmersiveHelper
import app.ui.rx.ToastUtils
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.base.LPBaseActivity
import com.sc.camera.ybxj.util.ImageFileUtils

/**
 * Crops the picture "imageUri" with a frame. crop_type 1 saves the framed part; crop_type 9 keeps
 * the frame square and saves it cut into nine tiles, row by row.
 */
class LPCropBaseActivity : LPBaseActivity() {

    /**
     * Any value other than 9 behaves as the plain crop.
     */
    private var cropType = 1

    override fun setLayoutId(): Int = R.layout.qt_activity_crop

    override fun initV(bundle: Bundle?) {
        ImmersiveHelper.fitTopView(this, findViewById<RelativeLayout>(R.id.rl_title))
        cropType = intent.getIntExtra("crop_type", 1)
        if (cropType == 9) {
            findViewById<TextView>(R.id.tv_title).text = "九宫格切图"
        }
        val bitmap = ImageFileUtils.decodeBitmap(ImageFileUtils.getFile(intent.getStringExtra("imageUri")))
        if (bitmap == null) {
            ToastUtils.showToast("该图片显示错误，请选择其他图片")
            finish()
            return
        }
        findViewById<CropView>(R.id.crop_view).apply {
            // Set before setBitmap so the first frame laid out is already square.
            square = cropType == 9
            setBitmap(bitmap)
        }
    }

    override fun initD() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_save), object : ClickBinder.ClickAction {
            override fun run() {
                save()
            }
        })
    }

    private fun save() {
        val cropped = findViewById<CropView>(R.id.crop_view).getCroppedBitmap() ?: return
        // getCroppedBitmap returns a square in this mode, which cutNine relies on.
        val pictures = if (cropType == 9) cutNine(cropped) else listOf(cropped)
        val saved = pictures.mapNotNull { ImageFileUtils.saveBitmap(it, this) }
        // mapNotNull drops failed saves, so a shorter list means at least one failed and the
        // screen stays open.
        if (saved.size < pictures.size) {
            ToastUtils.showToast("保存失败，请重试")
            return
        }
        ToastUtils.showToast("保存成功")
        finish()
    }

    private fun cutNine(square: Bitmap): List<Bitmap> {
        // Tile side is the width divided by 3, truncated: a 1000-pixel square gives 333-pixel
        // tiles. Tile i sits at column i % 3 and row i / 3, so i = 5 is column 2, row 1.
        val side = square.width / 3
        return (0 until 9).map { i ->
            Bitmap.createBitmap(square, (i % 3) * side, (i / 3) * side, side, side)
        }
    }
}
