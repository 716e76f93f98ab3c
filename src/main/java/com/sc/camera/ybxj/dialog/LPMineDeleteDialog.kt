/*
 * Shows a confirmation dialog at a width scale of 0.8, with null for both animation hooks. The
 * bt_sure button calls onConfirm on the listener and then dismisses, while bt_cancel only
 * dismisses.
 */
package com.sc.camera.ybxj.dialog

import android.content.Context
import android.widget.TextView
import com.sc.camera.ybxj.R

class LPMineDeleteDialog(context: Context) : LPBaseDialog(context) {
    interface OnSelectQuitListener {
        fun onConfirm()
    }

    override val contentViewId: Int = R.layout.qt_dialog_mine_delete_wm
    var tcontext: Context? = context
    /**
     * This is public, so it can be set directly or through setOnSelectButtonListener.
     */
    var listener: OnSelectQuitListener? = null

    fun setOnSelectButtonListener(listener: OnSelectQuitListener?) {
        this.listener = listener
    }

    override fun init() {
        findViewById<TextView>(R.id.bt_sure).setOnClickListener {
            // The callback runs before dismiss, so the dialog is still showing during onConfirm.
            // With no listener, confirming just closes the dialog.
            if (listener != null) listener!!.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.bt_cancel).setOnClickListener { dismiss() }
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }
}
