/*
 * Binds a list of watermark templates, with a layout for each template type, and marks the
 * selected one. BaseMultiItemQuickAdapter picks each row's layout from the type-to-layout pairs
 * registered in init, then calls convert to fill that row. Every row gets a highlight background
 * when its item's select flag is true, plus the item's title. Most types also show the place name
 * cached in CacheStore. Type 2 adds a caption line, type 7 the current month, and type 11 cached
 * coordinates. The adapter is built with null data, so items are supplied later, and selection
 * state lives on the LPMarkMode items, not in the adapter.
 */
package com.sc.camera.ybxj.adapter

import android.content.Context
import app.ui.rx.CacheStore
import app.ui.rx.rx.util.DateUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.model.LPMarkMode

/*
 * 水印模板列表
 */
class LPMarkAdapter(context: Context) :
    BaseMultiItemQuickAdapter<LPMarkMode, BaseViewHolder>(null) {
    /**
     * Public and mutable; starts at 3 and init assigns 3 again, so it holds 3 after construction
     * until a caller changes it.
     */
    var intentType = 3
    /**
     * Runs each time the base adapter binds a row. It switches on holder.itemViewType, which
     * selects one of the layouts registered in init, so each branch only touches view ids it
     * expects that layout to have.
     */
    override fun convert(holder: BaseViewHolder, item: LPMarkMode) {
        when (holder.itemViewType) {
            1 -> {
                // Both outcomes are written on every bind because rows are recycled. Passing 0
                // clears the background, so a view reused from a selected row does not keep the
                // shape_f76fa1_4 highlight.
                holder.setBackgroundResource(
                    R.id.ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.tv_title, item.title)
                // The place name is read from CacheStore on every bind rather than stored in the
                // item. A newly cached name shows only after rows are rebound, and until then a
                // null or empty value falls back to the fixed placeholder text.
                var loc = CacheStore.get("location_city_aoiname")
                if (loc == null || loc.isEmpty()) {
                    holder.setText(R.id.tv_location, "我在这里")
                } else {
                    holder.setText(R.id.tv_location, loc)
                }
            }

            2 -> {
                holder.setBackgroundResource(
                    R.id.ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.tv_title, item.title)
                // The caption is a fixed prefix joined to the app_name string resource. Here
                // context cannot be the constructor parameter, which Kotlin makes visible only to
                // initializers, so it resolves to a context member inherited from the base
                // adapter.
                holder.setText(R.id.tv_title2, "铭记这一刻- -" + context.getString(R.string.app_name))
                var loc = CacheStore.get("location_city_aoiname")
                if (loc == null || loc.isEmpty()) {
                    holder.setText(R.id.tv_location, "我在这里")
                } else {
                    holder.setText(R.id.tv_location, loc)
                }
            }

            3 -> {
                holder.setBackgroundResource(
                    R.id.ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.tv_title, item.title)
                var loc = CacheStore.get("location_city_aoiname")
                if (loc == null || loc.isEmpty()) {
                    holder.setText(R.id.tv_location, "我在这里")
                } else {
                    holder.setText(R.id.tv_location, loc)
                }
            }

            4 -> {
                holder.setBackgroundResource(
                    R.id.ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.tv_title, item.title)
                var loc = CacheStore.get("location_city_aoiname")
                if (loc == null || loc.isEmpty()) {
                    holder.setText(R.id.tv_location, "我在这里")
                } else {
                    holder.setText(R.id.tv_location, loc)
                }
            }
            5 -> {
                holder.setBackgroundResource(
                    R.id.ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.tv_title, item.title)
                var loc = CacheStore.get("location_city_aoiname")
                if (loc == null || loc.isEmpty()) {
                    holder.setText(R.id.tv_location, "我在这里")
                } else {
                    holder.setText(R.id.tv_location, loc)
                }
            }
            // Type 6, like types 9 and 15, shows only the background and title and reads nothing
            // from CacheStore.
            6 -> {
                holder.setBackgroundResource(
                    R.id.ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.tv_title, item.title)
            }
            7 -> {
                holder.setBackgroundResource(
                    R.id.ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.tv_title, item.title)
                // The month comes from DateUtils at bind time, so a row bound before a month
                // change keeps the old value until it is rebound.
                holder.setText(R.id.tv_month, DateUtils.currentMonth())
            }
            8 -> {
                holder.setBackgroundResource(
                    R.id.ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.tv_title, item.title)
                var loc = CacheStore.get("location_city_aoiname")
                if (loc == null || loc.isEmpty()) {
                    holder.setText(R.id.tv_location, "我在这里")
                } else {
                    holder.setText(R.id.tv_location, loc)
                }
            }
            9 -> {
                holder.setBackgroundResource(
                    R.id.ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.tv_title, item.title)
            }
            10 -> {
                holder.setBackgroundResource(
                    R.id.ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.tv_title, item.title)
                var loc = CacheStore.get("location_city_aoiname")
                if (loc == null || loc.isEmpty()) {
                    holder.setText(R.id.tv_location, "我在这里")
                } else {
                    holder.setText(R.id.tv_location, loc)
                }
            }
            11 -> {
                holder.setBackgroundResource(
                    R.id.ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.tv_title, item.title)
                var loc = CacheStore.get("location_city_aoiname")
                if (loc == null || loc.isEmpty()) {
                    holder.setText(R.id.tv_location, "我在这里")
                } else {
                    holder.setText(R.id.tv_location, loc)
                }
                // The coordinates are shown only as a pair, read from CacheStore as they are with
                // no reformatting. For example, latitude "31.2" with an empty longitude fails the
                // check, and both fields show "--", so a single coordinate is never shown.
                val latitude = CacheStore.get("location_city_latitude")
                val longitude = CacheStore.get("location_city_longitude")
                if (latitude != null && latitude.isNotEmpty() && longitude != null && longitude.isNotEmpty()) {
                    holder.setText(R.id.tv_latitude, latitude)
                    holder.setText(R.id.tv_longitude, longitude)
                } else {
                    holder.setText(R.id.tv_latitude, "--")
                    holder.setText(R.id.tv_longitude, "--")
                }
            }
            // Types 12, 13 and 14 fill the same views as type 1: background, title and cached
            // place name.
            12 -> {
                holder.setBackgroundResource(
                    R.id.ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.tv_title, item.title)
                var loc = CacheStore.get("location_city_aoiname")
                if (loc == null || loc.isEmpty()) {
                    holder.setText(R.id.tv_location, "我在这里")
                } else {
                    holder.setText(R.id.tv_location, loc)
                }
            }
            13 -> {
                holder.setBackgroundResource(
                    R.id.ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.tv_title, item.title)
                var loc = CacheStore.get("location_city_aoiname")
                if (loc == null || loc.isEmpty()) {
                    holder.setText(R.id.tv_location, "我在这里")
                } else {
                    holder.setText(R.id.tv_location, loc)
                }
            }
            14 -> {
                holder.setBackgroundResource(
                    R.id.ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.tv_title, item.title)
                var loc = CacheStore.get("location_city_aoiname")
                if (loc == null || loc.isEmpty()) {
                    holder.setText(R.id.tv_location, "我在这里")
                } else {
                    holder.setText(R.id.tv_location, loc)
                }
            }
            15 -> {
                holder.setBackgroundResource(
                    R.id.ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.tv_title, item.title)
            }
            else -> {
                holder.setBackgroundResource(
                    R.id.ll_item,
                    if (item.select) R.drawable.shape_f76fa1_4 else 0
                )
                holder.setText(R.id.tv_title, item.title)
                var loc = CacheStore.get("location_city_aoiname")
                if (loc == null || loc.isEmpty()) {
                    holder.setText(R.id.tv_location, "我在这里")
                } else {
                    holder.setText(R.id.tv_location, loc)
                }
            }
        }
    }

    /**
     * Registers the fifteen type-to-layout pairs that drive both layout inflation and the convert
     * switch. Because this runs during construction, the mapping exists before any data is set. An
     * item whose type has no pair here gets no layout from this adapter, so adding a template type
     * means adding both a pair here and, if its views differ, a branch in convert.
     */
    init {
        addItemType(1, R.layout.qt_item_mark_mode_1)
        addItemType(2, R.layout.qt_item_mark_mode_2)
        addItemType(3, R.layout.qt_item_mark_mode_3)
        addItemType(4, R.layout.qt_item_mark_mode_4)
        addItemType(5, R.layout.qt_item_mark_mode_5)
        addItemType(6, R.layout.qt_item_mark_mode_6)
        addItemType(7, R.layout.qt_item_mark_mode_7)
        addItemType(8, R.layout.qt_item_mark_mode_8)
        addItemType(9, R.layout.qt_item_mark_mode_9)
        addItemType(10, R.layout.qt_item_mark_mode_10)
        addItemType(11, R.layout.qt_item_mark_mode_11)
        addItemType(12, R.layout.qt_item_mark_mode_12)
        addItemType(13, R.layout.qt_item_mark_mode_13)
        addItemType(14, R.layout.qt_item_mark_mode_14)
        addItemType(15, R.layout.qt_item_mark_mode_15)
        // Repeats the value already set on the property declaration, so intentType is 3 once
        // construction finishes.
        intentType = 3
    }
}
