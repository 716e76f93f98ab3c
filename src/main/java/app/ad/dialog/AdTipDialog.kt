/*
 * Shows a non-cancelable dialog with two exits, a close icon and a text button. Each exit notifies
 * the optional ClickCallback and then dismisses. Listeners are bound in onCreate once the layout
 * is set.
 */
package app.ad.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.sc.camera.ybxj.R

class AdTipDialog(val activity: Activity) :
    Dialog(activity, R.style.UpdateDialog), View.OnClickListener {

    /**
     * Read only at click time, so it can be set any time before a tap; when null, taps still
     * dismiss the dialog.
     */
    private var callback: ClickCallback? = null

    private fun bindViews() {
        this.findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        this.findViewById<TextView>(R.id.tv_ad_tip_fq).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {//关闭
                callback?.onClose();
                dismiss()

            }
            R.id.tv_ad_tip_fq -> {
                callback?.onClick()
                dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ad_tip)
        setCanceledOnTouchOutside(false)
        // With outside touch also blocked, the user can close the dialog only through the two
        // bound views.
        setCancelable(false)
        bindViews()
    }

    fun setCallback(callback: ClickCallback?) {
        this.callback = callback
    }

    interface ClickCallback {
        fun onClick()
        fun onClose()
    }
}
