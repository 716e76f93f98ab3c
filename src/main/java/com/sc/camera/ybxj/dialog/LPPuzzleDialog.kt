/*
 * Asks whether to save an image by watching a video, and shows a native ad inside the dialog. The
 * prompt text depends on the step given to the constructor. Both buttons first call the optional
 * OnClickListener and then dismiss the dialog. If no listener was set, a tap only closes the
 * dialog, so callers should register one before the dialog is shown.
 */
package com.sc.camera.ybxj.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.click.showNativeAd
import app.ui.click.clickWithTrigger
import com.sc.camera.ybxj.R

class LPPuzzleDialog(private val activity: Activity, private var step: Int) : LPBaseDialog(activity) {
    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override val contentViewId: Int
        get() {
            return R.layout.qt_dialog_puzzle
        }

    override fun setWidthScale(): Float {
        return 0.9f
    }

    override fun init() {
        // Only step 1 shows the prompt about the stitched long image not yet being saved. Any
        // other value, including 0 or 2, falls through to the general save prompt.
        if(step==1){
            findViewById<TextView>(R.id.dialog_puzzle_content).setText("拼接的长图还未保存，是否看视频保存？")
        }else{
            findViewById<TextView>(R.id.dialog_puzzle_content).setText("是否观看视频保存至本地？")
        }
        val fl_a_container = findViewById<FrameLayout>(R.id.fl_a_container)
        activity.showNativeAd(fl_a_container)
        findViewById<TextView>(R.id.dialog_puzzle_cancel).clickWithTrigger{
            // The listener is called before dismiss, so its callback still runs while the dialog
            // is open. The safe call skips it when no listener is set.
            onClickListen?.onCancel()
            dismiss()
        }
        findViewById<TextView>(R.id.dialog_puzzle_sure).clickWithTrigger{
            onClickListen?.onSure()
            dismiss()
        }
    }
    /**
     * This property is public, so it can be assigned directly or through setOnSureListener. That
     * setter sets the handler for both cancel and sure.
     */
    var onClickListen: OnClickListener? = null
    fun setOnSureListener(onClickListen: OnClickListener) {
        this.onClickListen = onClickListen
    }
    interface OnClickListener{
        fun onCancel()
        fun onSure()

    }
}
