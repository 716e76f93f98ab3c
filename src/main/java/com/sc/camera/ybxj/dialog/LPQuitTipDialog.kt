/*
 * Shows a quit confirmation with a native ad. The quit button notifies OnSelectQuitListener and
 * then dismisses, while the cancel button only dismisses. init casts the stored context to
 * Activity, so the dialog has to be built with an Activity.
 */
package com.sc.camera.ybxj.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.click.showNativeAd
import com.sc.camera.ybxj.R

class LPQuitTipDialog(context: Context) : LPBaseDialog(context) {

    var tcontext:Context? = context

    override val contentViewId:Int  = R.layout.qt_dialog_quit_tip_wm

    private fun onQuitClick(view: View?) {
        listener?.onSelectQuit()
        dismiss()
    }

    private fun onCancelClick(view: View?){
        dismiss()
    }

    override fun init() {
        // A context that is not an Activity, or a tcontext set to null before init, makes this
        // cast throw.
        val activity = tcontext as Activity
        val fl_a_container = findViewById<FrameLayout>(R.id.fl_a_container)
        activity.showNativeAd(fl_a_container)
        // The function references match the View.OnClickListener shape, so each private handler
        // gets the tapped view, which it ignores.
        findViewById<TextView>(R.id.bt_quit).setOnClickListener(::onQuitClick)
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener(::onCancelClick)
    }

    /**
     * The return type Nothing? admits only null.
     */
    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8F
    }

    var listener: OnSelectQuitListener? = null
    fun setOnSelectButtonListener(listener: OnSelectQuitListener?) {
        this.listener = listener
    }
    interface OnSelectQuitListener{
        fun onSelectQuit()
    }

}
