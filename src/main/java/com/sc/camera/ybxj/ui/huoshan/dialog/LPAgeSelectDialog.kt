/*
 * Shows a modal age picker: init fills a WheelView from dataList and keeps the latest wheel pick
 * in currentAge; the confirm button reports that age through listener and then dismisses, while
 * cancel only dismisses.
 */
package com.sc.camera.ybxj.ui.huoshan.dialog

import android.content.Context
import android.widget.TextView
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.dialog.LPBaseDialog
import com.sc.camera.ybxj.ui.huoshan.view.WheelView

class LPAgeSelectDialog(context: Context) : LPBaseDialog(context) {

    var listener: OnAgeSelectedListener? = null
    private var dataList: MutableList<String> = mutableListOf("5", "70")
    var tcontext: Context? = context
    /**
     * Matches the first wheel item, so confirming without scrolling reports 5.
     */
    private var currentAge: Int = 5

    override val contentViewId: Int = R.layout.dialog_age_select

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun setWidthScale(): Float = 0.8f

    override fun init() {
        findViewById<WheelView>(R.id.scroll_age_select_age).setItems(dataList)
        findViewById<WheelView>(R.id.scroll_age_select_age).setOnWheelViewListener(object :
            WheelView.OnWheelViewListener {
            override fun onSelected(selectedIndex: Int, item: String) {
                // Items must be integer strings: "5" becomes 5 and "70" becomes 70.
                currentAge = item.toInt()
            }
        })
        findViewById<TextView>(R.id.tv_age_select_sure).setOnClickListener {
            // With no listener set, confirm still closes the dialog but reports nothing.
            listener?.onAgeSelected(currentAge)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_age_select_cancel).setOnClickListener { dismiss() }
    }

    /**
     * Position indexes into dataList, so 1 selects "70".
     */
    fun setSelection(position: Int){
        findViewById<WheelView>(R.id.scroll_age_select_age).setSelection(position)
    }
    fun setOnSelectButtonListener(listener: OnAgeSelectedListener?) {
        this.listener = listener
    }

    interface OnAgeSelectedListener {
        fun onAgeSelected(age: Int)
    }
}
