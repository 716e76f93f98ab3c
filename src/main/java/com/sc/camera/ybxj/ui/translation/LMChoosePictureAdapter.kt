package com.sc.camera.ybxj.ui.translation

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sc.camera.ybxj.R

/**
 * Album grid: each picture with a selection mark; taps on the mark reach the activity's child
 * click listener.
 */
class LMChoosePictureAdapter(val mContext: Context) :
    BaseQuickAdapter<LMPhotoAlbumBean, BaseViewHolder>(R.layout.item_photo_album_fy) {

    init {
        addChildClickViewIds(R.id.iv_choose_state)
    }

    override fun convert(holder: BaseViewHolder, item: LMPhotoAlbumBean) {
        Glide.with(mContext).load(item.path).into(holder.getView<ImageView>(R.id.iv_photo))
        holder.getView<ImageView>(R.id.iv_choose_state).isSelected = item.isSelected
        holder.setImageResource(
            R.id.iv_choose_state,
            if (item.isSelected) android.R.drawable.checkbox_on_background else android.R.drawable.checkbox_off_background
        )
    }

    fun toggleSelection(position: Int) {
        data[position].isSelected = !data[position].isSelected
        notifyItemChanged(position)
    }
}
