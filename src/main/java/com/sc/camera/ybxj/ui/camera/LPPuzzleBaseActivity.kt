package com.sc.camera.ybxj.ui.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.click.showRewardVideo
import app.ui.rx.ClickBinder
import app.ui.rx.ImmersiveHelper
import app.ui.rx.ToastUtils
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.dialog.LPPuzzleDialog
import com.sc.camera.ybxj.ui.base.LPBaseActivity
import com.sc.camera.ybxj.util.ImageFileUtils

/**
 * Joins the chosen pictures ("imageUriList", in the order they were tapped) top to bottom into one
 * long image of a common width. Saving goes through LPPuzzleDialog and the reward video; a saved
 * image returns RESULT_OK, which closes the chooser too.
 */
class LPPuzzleBaseActivity : LPBaseActivity() {

    private var puzzleBitmap: Bitmap? = null
    private var isSaved = false

    override fun setLayoutId(): Int = R.layout.qt_activity_puzzle

    override fun initV(bundle: Bundle?) {
        ImmersiveHelper.fitTopView(this, findViewById<RelativeLayout>(R.id.rl_title))
        puzzleBitmap = joinPictures(intent.getStringArrayListExtra("imageUriList") ?: arrayListOf())
        if (puzzleBitmap == null) {
            ToastUtils.showToast("拼图失败，请重新选择图片")
            finish()
            return
        }
        findViewById<ImageView>(R.id.iv_puzzle).setImageBitmap(puzzleBitmap)
    }

    override fun initD() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { onBackPressed() }
        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_save), object : ClickBinder.ClickAction {
            override fun run() {
                askToSave(2)
            }
        })
    }

    /**
     * Leaving with an unsaved image asks first (step 1): cancel leaves without saving.
     */
    override fun onBackPressed() {
        if (isSaved || puzzleBitmap == null) {
            super.onBackPressed()
        } else {
            askToSave(1)
        }
    }

    private fun askToSave(step: Int) {
        val dialog = LPPuzzleDialog(this, step)
        dialog.setOnSureListener(object : LPPuzzleDialog.OnClickListener {
            override fun onCancel() {
                if (step == 1) {
                    finish()
                }
            }

            override fun onSure() {
                showRewardVideo {
                    savePuzzle()
                }
            }
        })
        dialog.show()
    }

    private fun savePuzzle() {
        if (ImageFileUtils.saveBitmap(puzzleBitmap, this) == null) {
            ToastUtils.showToast("保存失败，请重试")
            return
        }
        isSaved = true
        ToastUtils.showToast("保存成功")
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Every picture is scaled to the narrowest one's width, keeping its aspect ratio; unreadable
     * pictures are left out. Null when none can be read.
     */
    private fun joinPictures(paths: List<String>): Bitmap? {
        val pictures = paths.mapNotNull { ImageFileUtils.decodeSampled(it, MAX_WIDTH) }
        if (pictures.isEmpty()) {
            return null
        }
        val width = pictures.minOf { it.width }
        val heights = pictures.map { it.height * width / it.width }
        val result = Bitmap.createBitmap(width, heights.sum(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        var top = 0
        pictures.forEachIndexed { i, picture ->
            canvas.drawBitmap(picture, null, Rect(0, top, width, top + heights[i]), paint)
            top += heights[i]
        }
        return result
    }


    companion object {
        private const val MAX_WIDTH = 1080
    }
}
