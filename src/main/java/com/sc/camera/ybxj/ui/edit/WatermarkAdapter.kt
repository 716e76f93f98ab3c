/*
 * Binds each LPMarkMode to the item_edit_watermark layout by choosing its preview image from the
 * item's type. Types 1 to 15 map one-to-one to the images watermark_1 to watermark_15.
 * BaseQuickAdapter inflates the layout and calls convert once per bound row, and convert sets only
 * that image.
 */
package com.sc.camera.ybxj.ui.edit

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.model.LPMarkMode

class WatermarkAdapter : BaseQuickAdapter<LPMarkMode, BaseViewHolder>(R.layout.item_edit_watermark) {
    /**
     * Reads only item.type; the flag and the text in LPMarkMode are not used here. A type outside
     * 1..15 matches no branch and leaves the ImageView as it is.
     */
    override fun convert(holder: BaseViewHolder, item: LPMarkMode) {
        // The branches are checked in order until one matches. For example, the entry built as
        // LPMarkMode(3, false, …) skips two checks and gets watermark_3.
        if(item.type == 1){
            holder.setImageResource(R.id.iv_edit_watermark, R.mipmap.watermark_1)
        }else if(item.type == 2){
            holder.setImageResource(R.id.iv_edit_watermark, R.mipmap.watermark_2)
        }
        else if(item.type == 3){
            holder.setImageResource(R.id.iv_edit_watermark, R.mipmap.watermark_3)
        }
        else if(item.type == 4){
            holder.setImageResource(R.id.iv_edit_watermark, R.mipmap.watermark_4)
        }
        else if(item.type == 5){
            holder.setImageResource(R.id.iv_edit_watermark, R.mipmap.watermark_5)
        }
        else if(item.type == 6){
            holder.setImageResource(R.id.iv_edit_watermark, R.mipmap.watermark_6)
        }
        else if(item.type == 7){
            holder.setImageResource(R.id.iv_edit_watermark, R.mipmap.watermark_7)
        }
        else if(item.type == 8){
            holder.setImageResource(R.id.iv_edit_watermark, R.mipmap.watermark_8)
        }
        else if(item.type == 9){
            holder.setImageResource(R.id.iv_edit_watermark, R.mipmap.watermark_9)
        }
        else if(item.type == 10){
            holder.setImageResource(R.id.iv_edit_watermark, R.mipmap.watermark_10)
        }
        else if(item.type == 11){
            holder.setImageResource(R.id.iv_edit_watermark, R.mipmap.watermark_11)
        }
        else if(item.type == 12){
            holder.setImageResource(R.id.iv_edit_watermark, R.mipmap.watermark_12)
        }
        else if(item.type == 13){
            holder.setImageResource(R.id.iv_edit_watermark, R.mipmap.watermark_13)
        }
        else if(item.type == 14){
            holder.setImageResource(R.id.iv_edit_watermark, R.mipmap.watermark_14)
        }
        else if(item.type == 15){
            // This is the last branch; StickerWatermarkActivity adds types 1 to 15, so every entry
            // it creates gets an image.
            holder.setImageResource(R.id.iv_edit_watermark, R.mipmap.watermark_15)
        }


    }
}
