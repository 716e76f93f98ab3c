/*
 * Shows a bottom sheet grid of fifteen mark modes, three per row, where at most one mode is
 * selected at a time. The init block builds the mode list when the dialog is constructed, and
 * onCreate later gives that list to an LPMarkAdapter. A tap on an item or on the clear button
 * changes the selection flags stored in the LPMarkMode objects, tells the listener, and redraws
 * the grid. Register the listener before the user interacts, because events without a listener are
 * silently dropped.
 */
package com.sc.camera.ybxj.dialog

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.adapter.LPMarkAdapter
import com.sc.camera.ybxj.model.LPMarkMode

class LPMarkDialog(context: Context) : BottomSheetDialog(context, R.style.bottom_sheet_dialog) {

    interface OnSelectModeListener {
        fun onClear()
        fun onSelectMode(mode: LPMarkMode)
    }

    /**
     * Nullable on purpose, so the click handlers can run when no listener has been registered.
     */
    private var listener: OnSelectModeListener? = null
    private var modes = mutableListOf<LPMarkMode>()
    private var adapter: LPMarkAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.qt_bottom_dialog_shuiyin)
        // The content view is set first because the findViewById calls below need it; each `!!`
        // throws if the layout lacks that id.
        super.onCreate(savedInstanceState)
        // Neither the back key nor an outside touch closes the sheet; inside it, only the
        // iv_off_down button calls dismiss.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Clears the current selection
        findViewById<ImageView>(R.id.iv_off)!!.setOnClickListener {
            listener?.onClear()
            // Selection lives in each LPMarkMode, so every flag is cleared before the redraw.
            adapter?.data?.forEach { it.setSelect(false) }
            adapter?.notifyDataSetChanged()
        }
        findViewById<ImageView>(R.id.iv_off_down)!!.setOnClickListener {
            dismiss()
        }
        val mContext = context
        val layoutManager = GridLayoutManager(mContext, 3)
        findViewById<RecyclerView>(R.id.recycler_view)!!.layoutManager = layoutManager
        adapter = LPMarkAdapter(mContext)
        findViewById<RecyclerView>(R.id.recycler_view)!!.adapter = adapter
        // Enforces single selection. For example, tapping position 2 clears all fifteen flags,
        // selects the mode with id 3, reports it, and then redraws.
        adapter!!.setOnItemClickListener { baseAdapter, _, position ->
            for (mark in baseAdapter.data) {
                (mark as LPMarkMode).setSelect(false)
            }
            val current = baseAdapter.data[position] as LPMarkMode
            current.setSelect(true)
            listener?.onSelectMode(current)
            baseAdapter.notifyDataSetChanged()
        }
        // The modes list is filled by the init block at construction, so it is already complete
        // here.
        adapter!!.setList(modes)
    }

    /**
     * Ids run 1 to 15 in list order and all start unselected, so each new dialog instance starts
     * with nothing chosen.
     */
    init {
        modes.add(LPMarkMode(1, false, "经典时间地点"))
        modes.add(LPMarkMode(2, false, "电子时钟"))
        modes.add(LPMarkMode(3, false, "考勤打卡"))
        modes.add(LPMarkMode(4, false, "会议记录"))
        modes.add(LPMarkMode(5, false, "假日生活"))
        modes.add(LPMarkMode(6, false, "时间水印"))
        modes.add(LPMarkMode(7, false, "专属日历"))
        modes.add(LPMarkMode(8, false, "爱心地点"))
        modes.add(LPMarkMode(9, false, "新闻风"))
        modes.add(LPMarkMode(10, false, "地点水印"))
        modes.add(LPMarkMode(11, false, "经纬度水印"))
        modes.add(LPMarkMode(12, false, "平安喜乐"))
        modes.add(LPMarkMode(13, false, "杂志风"))
        modes.add(LPMarkMode(14, false, "日记本"))
        modes.add(LPMarkMode(15, false, "会议时钟"))
    }

    /**
     * Before onCreate the adapter is null, so this call does nothing.
     */
    fun notifyData() {
        adapter?.notifyDataSetChanged()
    }

    fun setOnSelectModeListener(listener: OnSelectModeListener) {
        this.listener = listener
    }
}
