package com.sc.camera.ybxj.ui.start

import app.base.lib.common.data.star.StarSign
import app.ui.rx.CacheStore
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sc.camera.ybxj.R

/**
 * Sign grid of the select screen: icon, name and dates; the stored sign (star_position, 1-based)
 * is marked.
 */
class HLStarSelectAdapter : BaseQuickAdapter<StarSign, BaseViewHolder>(R.layout.item_star_select) {

    override fun convert(holder: BaseViewHolder, item: StarSign) {
        item.icon?.let { holder.setImageResource(R.id.iv_star_icon, it) }
        holder.setText(R.id.tv_star_name, item.name)
        holder.setText(R.id.tv_star_time, item.time)
        holder.itemView.isSelected = CacheStore.getInt("star_position") == holder.layoutPosition + 1
    }
}
