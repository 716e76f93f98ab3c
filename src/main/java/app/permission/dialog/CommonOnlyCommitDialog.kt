/*
 * Shows a one-button dialog with an optional title, a body text and a native ad placed in a
 * container view. The title and content are held in fields, set by the constructor or the update
 * methods, and initView writes them into the views. The confirm button runs confirmCallback, if
 * one is set, and then dismisses the dialog.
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

class CommonOnlyCommitDialog(mcontext: Context, title: String, content: String) :
    LPBaseDialog(mcontext) {
    private var title: String? = null
    private var content: String? = null
    private val layoutRes = R.layout.dialog_common_only_commit
    var confirmCallback: ConfirmCallback? = null
    var cancelCallback: ClickCallback? = null

    init {
        this.title = title
        this.content = content
    }

    override fun getLayoutId(): Int {
        return layoutRes
    }

    fun setOnConfirmCallback(onClickListen: ConfirmCallback) {
        confirmCallback = onClickListen
    }

    fun setOnCancelCallback(onClickListen: ClickCallback) {
        cancelCallback = onClickListen
    }

    /**
     * Stores the title and writes it straight into the view, so the new value also holds if
     * initView runs later. It sets only the text, so a title view that initView hid for an empty
     * title stays hidden.
     */
    fun updateTitle(title: String) {
        this.title = title
        findViewById<TextView>(R.id.tv_title).text = title
    }

    fun updateContent(tip: String) {
        content = tip
        findViewById<TextView>(R.id.tv_content).text = tip
    }

    override fun initView() {
        (mContext as Activity).showNativeAd(findViewById<FrameLayout>(R.id.fl_container), 1)
        // Confirm always dismisses, whether or not a callback is set, and the callback runs first.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if (null != confirmCallback) {
                confirmCallback!!.onClick()
            }
            dismiss()
        }
        // A null or empty title removes the view from the layout, so a title of "" leaves no blank
        // line.
        if (title.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_title).text = title
        }
        if (null != content) {
            findViewById<TextView>(R.id.tv_content).text = content
        }
    }

    override fun getAnimStyle(): Nothing? {
        return null
    }

    override fun getCloseView(): Nothing? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    interface ConfirmCallback {
        fun onClick()
    }

    interface ClickCallback {
        fun onClick()
    }
}
