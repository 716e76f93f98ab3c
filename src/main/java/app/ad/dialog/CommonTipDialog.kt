/*
 * Builds a confirm/cancel tip dialog on LPBaseDialog that also places a native ad in its
 * container. The constructor stores the title, content, cancel visibility and confirm label.
 * initView then binds both buttons and applies the stored text; each button runs its optional
 * listener before dismissing. setTitle and setContent update both the stored field and the
 * on-screen text, so they rely on the layout views already being present.
 */
package app.ad.dialog

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.dialog.LPBaseDialog
import app.ui.click.showNativeAd

class CommonTipDialog : LPBaseDialog {
    /**
     * When false, initView hides the cancel button, leaving confirm as the only button exit.
     */
    var showCancel = true
    private var confirmListener: ConfirmListener? = null
    private var content:String?=null
    var confirmText:String?=null

    fun interface ConfirmListener {
        fun onConfirm()
    }

    private var cancelListener: CancelListener? = null


    interface CancelListener {
        fun onCancel()
    }

    private val layoutId: Int = R.layout.dialog_common_tip
    private var title: String? = null

    constructor(context: Context, title: String, content: String,  showCancel:Boolean = true,confirmText:String?=null) : super(
        context
    ) {
        this.title = title
        this.showCancel = showCancel
        this.content = content
        this.confirmText = confirmText
    }

    fun getCancelListener(): CancelListener? {
        return this.cancelListener
    }

    fun getConfirmListener(): ConfirmListener? {
        return this.confirmListener
    }

    fun setCancelListener(cancelListener: CancelListener) {
        this.cancelListener = cancelListener
    }
    fun setCancelListenerNullable(cancelListener: CancelListener?) {
        this.cancelListener = cancelListener
    }

    fun setConfirmListenerNullable(confirmListener: ConfirmListener?) {
        this.confirmListener = confirmListener
    }

    fun setConfirmListener(confirmListener: ConfirmListener) {
        this.confirmListener = confirmListener
    }

    override fun getLayoutId(): Int {
        return this.layoutId
    }

    override fun getFloatDim(): Float {
        return 0.8f
    }

    override fun getTitleView() = null

    override fun getFooterView() = null

    override fun initView() {
        // The ad goes into fl_container through the showNativeAd extension on the owning activity;
        // a null getActivity() here makes the !! throw.
        getActivity()!!.showNativeAd(this.findViewById<FrameLayout>(R.id.fl_container))
        this.findViewById<TextView>(R.id.tv_cancle).setOnClickListener(View.OnClickListener {
            cancelListener?.onCancel()
            dismiss()
        })
        this.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(View.OnClickListener {
            confirmListener?.onConfirm()
            dismiss()
        })

        // A null or empty title hides the title view, while a null content or confirmText leaves
        // the layout's own text in place.
        if (title.isNullOrEmpty()) {
            this.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            this.findViewById<TextView>(R.id.tv_title).text = title
        }
        content?.let {
            this.findViewById<TextView>(R.id.tv_content).text = it
        }

        if (!showCancel) {
            this.findViewById<TextView>(R.id.tv_cancle).visibility = View.GONE
        }

        confirmText?.let {
            this.findViewById<TextView>(R.id.tv_confirm).text = it
        }
    }

    fun setTitle(title: String) {
        this.title = title
        this.findViewById<TextView>(R.id.tv_title).text = title
        // Unlike initView, this also sets visibility both ways: setTitle("") hides the title, and
        // a later setTitle("Hi") shows it again.
        this.findViewById<TextView>(R.id.tv_title).visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
    }

    fun setContent(tip: String) {
        this.content = tip
        this.findViewById<TextView>(R.id.tv_content).text = tip
    }
}
