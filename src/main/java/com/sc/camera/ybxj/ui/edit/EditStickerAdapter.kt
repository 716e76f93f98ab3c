package com.sc.camera.ybxj.ui.edit

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sc.camera.ybxj.R

/**
 * One sticker picture per cell; the items are mipmap ids.
 */
class EditStickerAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_edit_sticker) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.iv_edit_sticker, item)
    }
}
