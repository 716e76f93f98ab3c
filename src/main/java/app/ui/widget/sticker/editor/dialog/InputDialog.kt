/*
 * Collects one line of text and passes the trimmed result to a ClickCallback when confirm is
 * pressed. Keywords in the title decide two things: the input length limit, set through setData
 * and applyContentFilter, and whether empty input is refused with a toast or passed on. initView
 * wires the cancel and confirm buttons and fills the views from the constructor values. It then
 * shows a native ad in the container. setData can be called again later to change the title, hint
 * and content.
 */
package app.ui.widget.sticker.editor.dialog

import android.app.Activity
import android.content.Context
import android.text.InputFilter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.click.showNativeAd
import app.ui.rx.ClickBinder
import app.ui.rx.ToastUtils
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.dialog.LPBaseDialog

class InputDialog(context: Context, title: String, hint: String? = null, content: String? = null) :
    LPBaseDialog(context) {
    /**
     * While this is null, confirm does nothing and the dialog stays open.
     */
    var callback: ClickCallback? = null
    /**
     * Starts as the constructor value and is replaced on every setData call.
     */
    private var title: String? = title
    private var hint: String? = hint
    private var content: String? = content

    override fun getLayoutId(): Int {
        return R.layout.dialog_edit_content
    }

    override fun getTopView(): Nothing? {
        return null
    }

    override fun getBottomView(): Nothing? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    fun setOnClickListen(onClickListen: ClickCallback) {
        callback = onClickListen
    }

    override fun initView() {
        // Cancel only dismisses the dialog and never calls the callback.
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            dismiss()
        }
        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_confirm), object : ClickBinder.ClickAction {

            override fun run() {
                if (callback == null) return
                // Because of trim, input made only of spaces counts as empty.
                val inputStr = findViewById<EditText>(R.id.tv_content).text.toString().trim()
                // Empty input is only accepted for watermark text; folder and file names must not be empty
                if (inputStr.isEmpty()) {
                    // The checks run in this order, so a title matching several keywords is
                    // handled by the first match. Empty input under a title that matches none of
                    // them does nothing: there is no toast and the dialog stays open.
                    if (title?.contains("新建文件夹") == true) {
                        ToastUtils.showToast("文件夹名称不能为空")
                    } else if (title?.contains("重命名") == true || title?.contains("文件名") == true) {
                        ToastUtils.showToast("文件名称不能为空")
                    } else if (title?.contains("添加水印") == true) {
                        // The field is cleared after the callback, so the dialog starts blank if
                        // it is shown again.
                        dismiss()
                        callback?.onConfirm(inputStr)
                        findViewById<EditText>(R.id.tv_content).setText("")
                    }
                } else {
                    dismiss()
                    callback?.onConfirm(inputStr)
                    findViewById<EditText>(R.id.tv_content).setText("")
                }
            }
        })
        // Passes the stored fields back through setData so that the filter and views are set up
        // from the constructor values.
        setData(title = title, hint = hint, content = content)
        (getDialogContext() as Activity?)?.let {
            it.showNativeAd(findViewById<FrameLayout>(R.id.fl_container))
        }
    }

    /**
     * All three fields are overwritten, even with null, but a null argument leaves the matching
     * view as it was. For example, setData(hint = "x") clears title, so the limit drops to 25 and
     * empty input no longer matches any rule.
     */
    fun setData(title: String? = null, hint: String? = null, content: String? = null) {
        this.title = title
        this.hint = hint
        this.content = content
        // The filter is chosen from the new title before any text is written.
        applyContentFilter()
        title?.let { findViewById<TextView>(R.id.tv_title).text = it }
        hint?.let { findViewById<EditText>(R.id.tv_content).setHint(it) }
        content?.let {
            findViewById<EditText>(R.id.tv_content).setText(it)
            // Puts the cursor at the end of the prefilled text.
            findViewById<EditText>(R.id.tv_content).setSelection(it.length)
        }
    }

    /**
     * The limits are 30 for watermark titles, 8 for new-folder titles and 25 otherwise. The
     * watermark check runs first. Assigning filters replaces the whole array, which drops any
     * filters set in the layout.
     */
    private fun applyContentFilter() {
        if (title?.contains("添加水印") == true) {
            findViewById<EditText>(R.id.tv_content).filters = arrayOf(InputFilter.LengthFilter(30))
        } else if (title?.contains("新建文件夹") == true) {
            findViewById<EditText>(R.id.tv_content).filters = arrayOf(InputFilter.LengthFilter(8))
        } else {
            findViewById<EditText>(R.id.tv_content).filters = arrayOf(InputFilter.LengthFilter(25))
        }
    }

    interface ClickCallback {
        /**
         * Receives the trimmed input, which can be empty only for watermark titles.
         */
        fun onConfirm(text: String)
    }
}
