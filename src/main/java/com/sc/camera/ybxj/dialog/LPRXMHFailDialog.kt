/*
 * Shows a failure notice with a native ad and a single button that dismisses it. No listener is
 * exposed, so callers cannot tell the user closed it.
 */
package com.sc.camera.ybxj.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.click.showNativeAd
import com.sc.camera.ybxj.R

class LPRXMHFailDialog(context: Context) : LPBaseDialog(context) {

    var tcontext:Context? = context

    override val contentViewId:Int  = R.layout.dialog_rxmh_fail

    private fun onCancelClick(view: View?){
        dismiss()
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        // As in the quit dialog, this cast requires the constructor context to be an Activity.
        val activity = tcontext as Activity
        // The ad container id here is fl_container, not the fl_a_container used by the other
        // dialogs, so the layout must define this id.
        val fl_a_container = findViewById<FrameLayout>(R.id.fl_container)
        activity.showNativeAd(fl_a_container)
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener(::onCancelClick)
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8F
    }

}
