/*
 * Shows progress either as a bar with a "current/total" counter and a close icon, or, when type is
 * 1, as a circular spinner alone. Callers push values through updateProgress, which does nothing
 * until the dialog's view exists.
 */
package com.sc.camera.ybxj.ui.translation

import android.content.Context
import android.os.Bundle
import android.view.View

import com.sc.camera.ybxj.R
import kotlinx.android.synthetic.main.dialog_progress.*

class LMProgressDialog(var tcontext: Context, var type: Int = 0) : LMBaseDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.dialog_progress
    }

    fun updateProgress(currentProgress:Int,totalProgress:Int){
        if (scan_progressbar==null){
            return
        }
        // The max is set first because ProgressBar clamps progress to the current max: with an old
        // max of 100, setting 150 before a max of 200 would leave 100.
        scan_progressbar.max = totalProgress
        scan_progressbar.progress = currentProgress
        tv_current_progress.text = "${currentProgress}/${totalProgress}"
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        iv_close.setOnClickListener {
            dismiss()
        }
        // Spinner mode also hides the close icon, so the user cannot dismiss it from there.
        if (type == 1) {
            progressBar_cirle.visibility = View.VISIBLE
            scan_progressbar.visibility = View.GONE
            tv_current_progress.visibility = View.GONE
            iv_close.visibility = View.GONE
        }
    }
}
