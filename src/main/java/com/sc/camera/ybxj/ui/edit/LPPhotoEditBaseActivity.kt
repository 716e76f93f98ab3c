/*
 * Loads the picture named by the intent into a PhotoEditView and shows the one tool that edit_type
 * picks: the watermark dialog, a sticker grid or a row of colour swatches. Each tool acts on the
 * view: a watermark replaces its picture, a sticker tap calls addSticker, and a swatch sets
 * brushColor. save asks the view to render the picture with everything on it and closes the screen
 * only after the album save succeeds.
 */
package com.sc.camera.ybxj.ui.edit

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.click.addWatermark
import app.ui.rx.ClickBinder
import app.ui.rx.DensityUtil
import app.ui.rx.ImmersiveHelper
import app.ui.rx.ToastUtils
import app.ui.widget.sticker.editor.dialog.EditItem
import app.ui.widget.sticker.editor.dialog.InputDialog
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.base.LPBaseActivity
import com.sc.camera.ybxj.util.ImageFileUtils

/**
 * Edits the picture "imageUri" and saves the result to the album. edit_type 1 lays a text
 * watermark over it (InputDialog "添加水印"), 2 places stickers, 3 draws with a brush (画笔) in the
 * chosen colour.
 */
class LPPhotoEditBaseActivity : LPBaseActivity() {

    /**
     * Any value other than 1 or 2 selects the brush.
     */
    private var editType = 1
    /**
     * Set in initV; save and every tool callback use it, so they rely on initV having run.
     */
    private lateinit var editView: PhotoEditView

    private val stickers = mutableListOf(
        R.mipmap.sticker_1, R.mipmap.sticker_2, R.mipmap.sticker_3, R.mipmap.sticker_4, R.mipmap.sticker_5,
        R.mipmap.sticker_6, R.mipmap.sticker_7, R.mipmap.sticker_8, R.mipmap.sticker_9, R.mipmap.sticker_10,
        R.mipmap.sticker_11, R.mipmap.sticker_12, R.mipmap.sticker_13, R.mipmap.sticker_14, R.mipmap.sticker_15,
        R.mipmap.sticker_16, R.mipmap.sticker_17, R.mipmap.sticker_18, R.mipmap.sticker_19, R.mipmap.sticker_20,
        R.mipmap.sticker_21, R.mipmap.sticker_22, R.mipmap.sticker_23, R.mipmap.sticker_24, R.mipmap.sticker_25,
        R.mipmap.sticker_26, R.mipmap.sticker_27, R.mipmap.sticker_28, R.mipmap.sticker_29, R.mipmap.sticker_30
    )

    /** Brush colours; text is the colour, the selected one is drawn with. */
    private val colors = listOf(
        EditItem(true, "#FF3B30"), EditItem(false, "#FFCC00"), EditItem(false, "#34C759"),
        EditItem(false, "#3F9AF4"), EditItem(false, "#FFFFFF"), EditItem(false, "#000000")
    )

    override fun setLayoutId(): Int = R.layout.qt_activity_photo_edit

    override fun initV(bundle: Bundle?) {
        ImmersiveHelper.fitTopView(this, findViewById<RelativeLayout>(R.id.rl_title))
        editType = intent.getIntExtra("edit_type", 1)
        editView = findViewById(R.id.edit_view)
        // Decoded mutable so the picture can be edited; if decoding fails the screen closes before
        // any tool is shown.
        val picture = ImageFileUtils.decodeSampled(intent.getStringExtra("imageUri"), EDIT_WIDTH, mutable = true)
        if (picture == null) {
            ToastUtils.showToast("该图片显示错误，请选择其他图片")
            finish()
            return
        }
        editView.setPicture(picture)
        // The title and the tool use the same edit_type, with the brush as the fallback for both.
        findViewById<TextView>(R.id.tv_title).text = when (editType) {
            1 -> "文字"
            2 -> "贴纸"
            else -> "画笔"
        }
        when (editType) {
            1 -> {
                // The text button stays hidden for other types; it reopens the watermark dialog
                // after the first one.
                findViewById<TextView>(R.id.tv_edit_text).visibility = View.VISIBLE
                showInputDialog()
            }
            2 -> showStickers()
            else -> showColors()
        }
    }

    override fun initD() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_edit_text).setOnClickListener { showInputDialog() }
        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_save), object : ClickBinder.ClickAction {
            override fun run() {
                save()
            }
        })
    }

    private fun showInputDialog() {
        val dialog = InputDialog(this, "添加水印", "请输入水印文字")
        dialog.setOnClickListen(object : InputDialog.ClickCallback {
            override fun onConfirm(text: String) {
                // addWatermark steps by the text's width, so an empty text would never finish
                val picture = editView.picture ?: return
                if (text.isEmpty()) {
                    return
                }
                // addWatermark recycles the bitmap it is given
                addWatermark(this@LPPhotoEditBaseActivity, picture.copy(Bitmap.Config.ARGB_8888, true), text)
                    ?.let { editView.setPicture(it) }
            }
        })
        dialog.show()
    }

    private fun showStickers() {
        // The mode is set before the grid appears, so touches on the picture go to stickers.
        editView.mode = PhotoEditView.MODE_STICKER
        val adapter = EditStickerAdapter()
        // Decodes the sticker at its resource size on each tap; addSticker then scales it to a
        // quarter of the picture's width.
        adapter.setOnItemClickListener { _, _, position ->
            editView.addSticker(BitmapFactory.decodeResource(resources, adapter.data[position]))
        }
        findViewById<RecyclerView>(R.id.rv_edit_sticker).apply {
            visibility = View.VISIBLE
            // Six stickers a row, so the 30 ids fill five rows.
            layoutManager = GridLayoutManager(this@LPPhotoEditBaseActivity, 6)
            this.adapter = adapter
        }
        // The click listener reads adapter.data, so each cell decodes the id at its own position.
        adapter.setNewData(stickers)
    }

    private fun showColors() {
        // Brush mode makes touches on the picture draw strokes in editView.brushColor.
        editView.mode = PhotoEditView.MODE_BRUSH
        val group = findViewById<LinearLayout>(R.id.ll_edit_colors)
        group.visibility = View.VISIBLE
        // Each swatch is 32 dp square, with a quarter of that as margin on either side.
        val size = DensityUtil.dp2px(32f)
        colors.forEach { item ->
            val swatch = View(this)
            swatch.setBackgroundColor(Color.parseColor(item.text))
            swatch.setOnClickListener {
                // Compares by identity, so only the tapped item is marked, even if two items had
                // the same text.
                colors.forEach { it.selected = it === item }
                showSelectedColor(group)
            }
            group.addView(swatch, LinearLayout.LayoutParams(size, size).apply { setMargins(size / 4, 0, size / 4, 0) })
        }
        // Runs once after the swatches are added, so the view takes the colour selected at start,
        // the first one, before any tap.
        showSelectedColor(group)
    }

    private fun showSelectedColor(group: LinearLayout) {
        // Swatch i is looked up as child i of the group, so the group must hold only these
        // swatches, in the order of colors.
        colors.forEachIndexed { i, item ->
            val selected = item.selected == true
            // Unselected swatches are dimmed to 40 percent.
            group.getChildAt(i).alpha = if (selected) 1f else 0.4f
            if (selected) {
                // Only the selected colour is written to the view; strokes already drawn keep the
                // paint they were made with.
                editView.brushColor = Color.parseColor(item.text)
            }
        }
    }

    private fun save() {
        // Without a picture render gives null and nothing happens.
        val result = editView.render() ?: return
        // A null from saveBitmap counts as failure, leaving the screen open to retry.
        if (ImageFileUtils.saveBitmap(result, this) == null) {
            ToastUtils.showToast("保存失败，请重试")
            return
        }
        ToastUtils.showToast("保存成功")
        finish()
    }


    companion object {
        private const val EDIT_WIDTH = 1080
    }
}
