/*
 * Lets the user pick a target image format and reports the choice through ClickCallback. initViews
 * hides the radio button that matches originalFormat and stores the trimmed label of whichever
 * format button is clicked in selectedFormat. Each click also clears the other radio group, so the
 * two groups do not both show a check. The confirm button passes selectedFormat to
 * onFormatSelected and closes the dialog, and initViews places a native ad in fl_container when an
 * activity is available.
 */
package app.ad.dialog

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.ui.click.showNativeAd
import app.ui.rx.ToastUtils
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.dialog.LPBaseDialog

class FormatSelectionDialog(context: Context, originalFormat: String?) :
    LPBaseDialog(context) {


    /**
     * The init block below sets this from the constructor argument, replacing the empty default; a
     * null value leaves every format button visible.
     */
    var originalFormat: String? = ""
    /**
     * Holds the label text of the last clicked button rather than a fixed key, so changing a
     * button's label in the layout changes the string passed to onFormatSelected; it stays empty
     * until a button is clicked.
     */
    private var selectedFormat: String? = ""
    init {
        this.originalFormat = originalFormat
    }

    interface ClickCallback {
        fun onFormatSelected(format: String)
    }

    var clickCallback: ClickCallback? = null

    fun setOnClickListen(callback: ClickCallback) {
        clickCallback = callback
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_selection_format
    }


    override fun initViews() {
        // 在这里处理视图和点击事件

        findViewById<TextView>(R.id.tv_title).text = "目标格式"


        findViewById<TextView>(R.id.tv_cancle).setOnClickListener { dismiss() }

        // Matching is exact and case-sensitive: for example "png" hides rb_png, but "PNG" or
        // "jpeg" matches no branch and hides nothing.
        originalFormat?.let {
            when (it) {

                "heic" -> {
                    findViewById<RadioButton>(R.id.rb_heic).visibility = View.GONE
                }

                "jpg" -> {
                    findViewById<RadioButton>(R.id.rb_jpg).visibility = View.GONE
                }

                "png" -> {
                    findViewById<RadioButton>(R.id.rb_png).visibility = View.GONE
                }

                "gif" -> {
                    findViewById<RadioButton>(R.id.rb_gif).visibility = View.GONE
                }

                "webp" -> {
                    findViewById<RadioButton>(R.id.rb_webp).visibility = View.GONE
                }


                "bmp" -> {
                    findViewById<RadioButton>(R.id.rb_bmp).visibility = View.GONE
                }
            }
        }

        // The handlers for jpg, png, bmp and webp clear rg_format_two, and those for heic, gif and
        // auto clear rg_format_one, so a check left in the other group is removed.
        findViewById<RadioButton>(R.id.rb_jpg).setOnClickListener {
            selectedFormat = findViewById<RadioButton>(R.id.rb_jpg).text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
        }

        findViewById<RadioButton>(R.id.rb_png).setOnClickListener {
            selectedFormat = findViewById<RadioButton>(R.id.rb_png).text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
        }

        findViewById<RadioButton>(R.id.rb_bmp).setOnClickListener {
            selectedFormat = findViewById<RadioButton>(R.id.rb_bmp).text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
        }

        findViewById<RadioButton>(R.id.rb_webp).setOnClickListener {
            selectedFormat = findViewById<RadioButton>(R.id.rb_webp).text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
        }

        findViewById<RadioButton>(R.id.rb_heic).setOnClickListener {
            selectedFormat = findViewById<RadioButton>(R.id.rb_heic).text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_one).clearCheck()
        }

        findViewById<RadioButton>(R.id.rb_gif).setOnClickListener {
            selectedFormat = findViewById<RadioButton>(R.id.rb_gif).text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_one).clearCheck()
        }

        findViewById<RadioButton>(R.id.rb_auto).setOnClickListener {
            selectedFormat = findViewById<RadioButton>(R.id.rb_auto).text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_one).clearCheck()
        }

        // With no callback set, this button does nothing and the dialog stays open; with no format
        // chosen, it shows a toast and the dialog also stays open.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if (clickCallback != null) {
                if (selectedFormat.isNullOrEmpty()) {
                    ToastUtils.showToast("请选择转换格式")
                } else {
                    clickCallback!!.onFormatSelected(selectedFormat!!)
                    dismiss()
                }
            }
        }

        // No ad is shown when getActivity returns null.
        getActivity()?.let {
            it.showNativeAd(findViewById<FrameLayout>(R.id.fl_container))
        }
    }

    // 宽度比例
    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getExtraView(): Void? = null

    override fun getBottomView(): Void? = null


}
