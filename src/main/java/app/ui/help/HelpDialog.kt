/*
 * Shows a cancelable help dialog that passes its ad container to the owning activity's
 * showNativeAd and closes when the content text is tapped.
 */
package app.ui.help

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.click.showNativeAd
import com.sc.camera.ybxj.R

class HelpDialog(@JvmField val activity: Activity) :
    Dialog(activity, R.style.UpdateDialog), View.OnClickListener {

    private fun initAd() {
        val adLayout = findViewById<FrameLayout>(R.id.fl_a_container)
        activity.showNativeAd(adLayout)
        // The dialog itself is the listener, so taps on this text reach onClick below.
        findViewById<TextView>(R.id.tv_b_content).setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_cl_help)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // initAd must run after setContentView, since findViewById only finds views once the
        // layout is set.
        initAd()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_b_content -> this.dismiss()
        }
    }
}
