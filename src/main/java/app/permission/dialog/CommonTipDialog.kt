/*
 * A tip dialog with confirm and cancel buttons, built on LPBaseDialog. The constructor stores the
 * title, content, whether cancel is shown and the confirm label, and initView applies them to the
 * layout and wires both buttons. Listeners are set separately through the properties or setters,
 * and each button calls its listener, if one is set, then dismisses the dialog. updateTitle and
 * updateContent rewrite the shown text once the views exist.
 */
package app.permission.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.dialog.LPBaseDialog

import app.ui.click.showNativeAd

class CommonTipDialog(mcontext: Context, title: String, content: String,
                      private var showCancel: Boolean = true, private var confirmText: String? = null) :
    LPBaseDialog(mcontext) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_common_tip_yj
    }

    fun interface ConfirmListener {
        fun onClick()
    }

    interface CancelListener {
        fun onClick()
    }

    private var title: String? = title

    /**
     * Also keeps the new title in the field, so a later initView call would show it instead of the
     * constructor value.
     */
    fun updateTitle(title: String) {
        this.title = title
        findViewById<TextView>(R.id.tv_title).text = title
    }

    fun updateContent(tip: String) {
        this.content = tip
        findViewById<TextView>(R.id.tv_content).text = tip;
    }

    private var content: String? = content

    var cancelListener: CancelListener? = null
    var confirmListener: ConfirmListener? = null

    fun setOnConfirmListener(onClickListen: ConfirmListener) {
        this.confirmListener = onClickListen
    }

    fun setOnCancelListener(onClickListen: CancelListener) {
        this.cancelListener = onClickListen
    }

    override fun initView() {
        var parent = findViewById<FrameLayout>(R.id.fl_container);
        (mContext as Activity).showNativeAd(parent, 1)
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            cancelListener?.onClick()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            confirmListener?.onClick()
            dismiss()
        }
        // A null or empty title hides the title view entirely, while null content leaves the
        // layout's default text in place.
        if (title.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_title).text = title
        }
        content?.let {
            findViewById<TextView>(R.id.tv_content).text = it
        }
        if (!showCancel) {
            findViewById<TextView>(R.id.tv_cancle).visibility = View.GONE
        }
        confirmText?.let {
            findViewById<TextView>(R.id.tv_confirm).text = it
        }

    }

    override fun getHeaderView(): Nothing? {
        return null
    }

    override fun getFooterView(): Nothing? {
        return null

    }

    override fun getWidthRatio(): Float {
        return 0.8f

    }
}
