package com.sc.camera.ybxj.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.model.LPChoosePicBean

/**
 * Grid of the single-choice picture picker: pictures (item type 1) and the camera tile (4). The
 * chosen cells are kept here by adapter position; the screen redraws them after setChoose or
 * clearChoose.
 */
class LPChoosePicAdapter(
    private val activity: Activity,
    list: MutableList<LPChoosePicBean>,
    val type: Int
) : BaseMultiItemQuickAdapter<LPChoosePicBean, BaseViewHolder>(list) {

    private val chosen = mutableMapOf<Int, Boolean>()

    init {
        addItemType(1, R.layout.item_choose_pic)
        addItemType(4, R.layout.item_choose_camera)
        addChildClickViewIds(R.id.iv_choose_camera, R.id.iv_choose_pic)
    }

    fun clearChoose() {
        chosen.clear()
    }

    fun setChoose(position: Int, choose: Boolean) {
        chosen[position] = choose
    }

    /** The AI picker's names for the same: clearSelected = clearChoose, setSelected = setChoose. */
    fun clearSelected() = clearChoose()

    fun setSelected(position: Int, choose: Boolean) = setChoose(position, choose)

    /** The first picture of a two-picture effect, marked like a chosen one. */
    fun setSelectedOne(position: Int, choose: Boolean) = setChoose(position, choose)

    override fun convert(holder: BaseViewHolder, item: LPChoosePicBean) {
        if (item.itemType == 1) {
            Glide.with(activity).load(item.url).into(holder.getView<ImageView>(R.id.iv_choose_pic))
            holder.getView<View>(R.id.iv_choose_state).visibility =
                if (chosen[holder.layoutPosition] == true) View.VISIBLE else View.GONE
        }
    }
}
