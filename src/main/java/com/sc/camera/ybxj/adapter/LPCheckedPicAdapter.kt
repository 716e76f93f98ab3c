package com.sc.camera.ybxj.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sc.camera.ybxj.R

/**
 * The strip of chosen pictures, in the order they were tapped; the delete mark of a cell reports
 * its position to the OnItemDeleteListener.
 */
class LPCheckedPicAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_checked_pic) {

    private var onItemDeleteListener: OnItemDeleteListener? = null

    fun setOnItemDeleteListener(listener: OnItemDeleteListener) {
        onItemDeleteListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(holder.itemView).load(item).into(holder.getView<ImageView>(R.id.iv_checked_pic))
        holder.getView<ImageView>(R.id.iv_checked_delete).setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position >= 0) {
                onItemDeleteListener?.delete(position)
            }
        }
    }

    interface OnItemDeleteListener {
        fun delete(position: Int)
    }
}
