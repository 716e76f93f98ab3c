package com.sc.camera.ybxj.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.model.LPChoosePicBean

/**
 * Grid of the puzzle chooser (several pictures): each cell shows its picture and a mark while the
 * bean is checked.
 */
class LPMultiChoosePicAdapter(list: MutableList<LPChoosePicBean>, val type: Int) :
    BaseQuickAdapter<LPChoosePicBean, BaseViewHolder>(R.layout.item_choose_picture, list) {

    init {
        addChildClickViewIds(R.id.item_choose_picture_pic)
    }

    override fun convert(holder: BaseViewHolder, item: LPChoosePicBean) {
        Glide.with(holder.itemView).load(item.url).into(holder.getView<ImageView>(R.id.item_choose_picture_pic))
        holder.getView<View>(R.id.iv_choose_state).visibility = if (item.isChecked) View.VISIBLE else View.GONE
    }
}
