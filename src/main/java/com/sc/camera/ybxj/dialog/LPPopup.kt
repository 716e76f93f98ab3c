/*
 * Shows a popup of six checkable items numbered 1 to 6 and reports which one the user taps. init
 * inflates the content, sets up the window so that it takes focus and closes on an outside touch,
 * and connects each item to a click handler that closes the popup and passes the item's number to
 * the registered CallBack. setSelectPosition sets the checked marks to match a given number, and
 * showPopupWindow places the window over an anchor view. A tap made before setCallBack has been
 * called only closes the popup.
 */
package com.sc.camera.ybxj.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.sc.camera.ybxj.R

class LPPopup : PopupWindow {

    private var recordingView: View? = null

    private var popupJigsawOne: CheckedTextView? = null

    private var popupJigsawTwo: CheckedTextView? = null

    private var popupJigsawThree: CheckedTextView? = null

    private var popupJigsawFour: CheckedTextView? = null

    private var popupJigsawFive: CheckedTextView? = null

    private var popupJigsawSix: CheckedTextView? = null

    /**
     * Stays null until setCallBack is called, and the safe call in each click handler then skips
     * the report.
     */
    private var callBack: CallBack? = null

    constructor(ctx: Context) : super(ctx) {
        init(ctx)
    }

    private fun init(context: Context) {
        val inflate: LayoutInflater = LayoutInflater.from(context)
        // Inflated with a null root, so no parent applies the root element's layout params; the
        // window's size comes from the WRAP_CONTENT width and height set below.
        recordingView = inflate.inflate(R.layout.qt_popup_jigsaw, null, false)
        contentView = recordingView
        animationStyle = android.R.style.Animation_Dialog
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isTouchable = true
        // Focusable lets the popup receive key input, and with isOutsideTouchable a touch outside
        // its bounds closes it.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_80000000_15))

        popupJigsawOne = recordingView?.findViewById(R.id.popup_jigsaw_one)
        popupJigsawTwo = recordingView?.findViewById(R.id.popup_jigsaw_two)
        popupJigsawThree = recordingView?.findViewById(R.id.popup_jigsaw_three)
        popupJigsawFour = recordingView?.findViewById(R.id.popup_jigsaw_four)
        popupJigsawFive = recordingView?.findViewById(R.id.popup_jigsaw_five)
        popupJigsawSix = recordingView?.findViewById(R.id.popup_jigsaw_six)

        // dismiss runs before the callback, so the receiver gets the number with the popup already
        // closed; items two to six follow the same pattern with their own numbers.
        popupJigsawOne?.setOnClickListener {
            dismiss()
            callBack?.onJigsawSelected(1)
        }
        popupJigsawTwo?.setOnClickListener {
            dismiss()
            callBack?.onJigsawSelected(2)
        }
        popupJigsawThree?.setOnClickListener {
            dismiss()
            callBack?.onJigsawSelected(3)
        }
        popupJigsawFour?.setOnClickListener {
            dismiss()
            callBack?.onJigsawSelected(4)
        }
        popupJigsawFive?.setOnClickListener {
            dismiss()
            callBack?.onJigsawSelected(5)
        }
        popupJigsawSix?.setOnClickListener {
            dismiss()
            callBack?.onJigsawSelected(6)
        }
    }

    /**
     * 显示PopupWindow
     * @param parent 锚点View
     */
    fun showPopupWindow(parent: View) {
        // Calls made while the popup is already open do nothing, so the window is neither moved
        // nor shown twice.
        if (!isShowing) {
            // 以下拉方式显示popupwindow
            showAsDropDown(parent, -10, -parent.height - 10)
        }
    }

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    /**
     * Changes only the checked marks and never calls the callback. Each branch checks one item and
     * unchecks the other five, so at most one stays checked. A value outside 1 to 6 matches no
     * branch and leaves every mark as it was.
     */
    fun setSelectPosition(type: Int) {
        when (type) {
            1 -> {
                popupJigsawOne?.isChecked = true
                popupJigsawTwo?.isChecked = false
                popupJigsawThree?.isChecked = false
                popupJigsawFour?.isChecked = false
                popupJigsawFive?.isChecked = false
                popupJigsawSix?.isChecked = false
            }
            2 -> {
                popupJigsawOne?.isChecked = false
                popupJigsawTwo?.isChecked = true
                popupJigsawThree?.isChecked = false
                popupJigsawFour?.isChecked = false
                popupJigsawFive?.isChecked = false
                popupJigsawSix?.isChecked = false
            }
            3 -> {
                popupJigsawOne?.isChecked = false
                popupJigsawTwo?.isChecked = false
                popupJigsawThree?.isChecked = true
                popupJigsawFour?.isChecked = false
                popupJigsawFive?.isChecked = false
                popupJigsawSix?.isChecked = false
            }
            4 -> {
                popupJigsawOne?.isChecked = false
                popupJigsawTwo?.isChecked = false
                popupJigsawThree?.isChecked = false
                popupJigsawFour?.isChecked = true
                popupJigsawFive?.isChecked = false
                popupJigsawSix?.isChecked = false
            }
            5 -> {
                popupJigsawOne?.isChecked = false
                popupJigsawTwo?.isChecked = false
                popupJigsawThree?.isChecked = false
                popupJigsawFour?.isChecked = false
                popupJigsawFive?.isChecked = true
                popupJigsawSix?.isChecked = false
            }
            6 -> {
                popupJigsawOne?.isChecked = false
                popupJigsawTwo?.isChecked = false
                popupJigsawThree?.isChecked = false
                popupJigsawFour?.isChecked = false
                popupJigsawFive?.isChecked = false
                popupJigsawSix?.isChecked = true
            }
        }
    }

    /**
     * The type passed here uses the same 1 to 6 numbering as setSelectPosition.
     */
    interface CallBack {
        /**
         * Called from the click handlers after dismiss, with the tapped item's number.
         */
        fun onJigsawSelected(type: Int)
    }
}
