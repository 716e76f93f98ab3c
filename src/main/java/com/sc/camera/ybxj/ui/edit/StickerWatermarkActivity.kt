/*
 * Shows one grid, either stickers or watermark templates, chosen by the "edit_more_type" extra
 * that initV reads. Both lists are filled in the init block during construction, before the
 * framework calls setLayoutId or initV. Mode 1 shows 30 sticker images in four columns. Tapping
 * any sticker runs a permission check, and its callback opens LPSelectPictureBaseVMActivity. Mode
 * 2 shows 15 LPMarkMode entries in three columns, and tapping one opens LPHomeCameraActivity.
 * Neither tap passes the tapped position on, and any other mode value leaves the list without a
 * title, layout manager or adapter.
 */
package com.sc.camera.ybxj.ui.edit

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.permission.dialog.PermissionTipDialog
import app.ui.click.storagePermissions
import app.ui.click.checkPermissions
import app.ui.rx.CacheStore
import app.ui.rx.ImmersiveHelper
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.model.LPMarkMode
import com.sc.camera.ybxj.ui.base.LPBaseActivity
import com.sc.camera.ybxj.ui.camera.LPHomeCameraActivity
import com.sc.camera.ybxj.ui.camera.LPSelectPictureBaseVMActivity

class StickerWatermarkActivity : LPBaseActivity() {

    /**
     * Starts at 1, the same fallback getIntExtra uses in initV. Only the values 1 and 2 choose a
     * grid.
     */
    private var editMoreType = 1

    // 贴纸
    private var stickerDatas = mutableListOf<Int>()

    // 水印
    private var watermarkDatas = mutableListOf<LPMarkMode>()

    /**
     * Both adapters are created with the activity, but initV attaches only the one that matches
     * editMoreType.
     */
    private var stickerAdapter = EditStickerAdapter()
    private var watermarkAdapter = WatermarkAdapter()
    /**
     * Runs during construction, so both lists are complete before initV hands them to an adapter.
     * The order of adding is the display order: sticker position 0 shows sticker_1.
     */
    init {
        stickerDatas.add(R.mipmap.sticker_1)
        stickerDatas.add(R.mipmap.sticker_2)
        stickerDatas.add(R.mipmap.sticker_3)
        stickerDatas.add(R.mipmap.sticker_4)
        stickerDatas.add(R.mipmap.sticker_5)
        stickerDatas.add(R.mipmap.sticker_6)
        stickerDatas.add(R.mipmap.sticker_7)
        stickerDatas.add(R.mipmap.sticker_8)
        stickerDatas.add(R.mipmap.sticker_9)
        stickerDatas.add(R.mipmap.sticker_10)
        stickerDatas.add(R.mipmap.sticker_11)
        stickerDatas.add(R.mipmap.sticker_12)
        stickerDatas.add(R.mipmap.sticker_13)
        stickerDatas.add(R.mipmap.sticker_14)
        stickerDatas.add(R.mipmap.sticker_15)
        stickerDatas.add(R.mipmap.sticker_16)
        stickerDatas.add(R.mipmap.sticker_17)
        stickerDatas.add(R.mipmap.sticker_18)
        stickerDatas.add(R.mipmap.sticker_19)
        stickerDatas.add(R.mipmap.sticker_20)
        stickerDatas.add(R.mipmap.sticker_21)
        stickerDatas.add(R.mipmap.sticker_22)
        stickerDatas.add(R.mipmap.sticker_23)
        stickerDatas.add(R.mipmap.sticker_24)
        stickerDatas.add(R.mipmap.sticker_25)
        stickerDatas.add(R.mipmap.sticker_26)
        stickerDatas.add(R.mipmap.sticker_27)
        stickerDatas.add(R.mipmap.sticker_28)
        stickerDatas.add(R.mipmap.sticker_29)
        stickerDatas.add(R.mipmap.sticker_30)

        // The first argument is the type that WatermarkAdapter maps to a preview image, so entry 1
        // shows watermark_1. Every entry starts with the flag set to false.
        watermarkDatas.add(LPMarkMode(1, false, "经典时间地点"))
        watermarkDatas.add(LPMarkMode(2, false, "电子时钟"))
        watermarkDatas.add(LPMarkMode(3, false, "考勤打卡"))
        watermarkDatas.add(LPMarkMode(4, false, "会议记录"))
        watermarkDatas.add(LPMarkMode(5, false, "假日生活"))
        watermarkDatas.add(LPMarkMode(6, false, "时间水印"))
        watermarkDatas.add(LPMarkMode(7, false, "专属日历"))
        watermarkDatas.add(LPMarkMode(8, false, "爱心地点"))
        watermarkDatas.add(LPMarkMode(9, false, "新闻风"))
        watermarkDatas.add(LPMarkMode(10, false, "地点水印"))
        watermarkDatas.add(LPMarkMode(11, false, "经纬度水印"))
        watermarkDatas.add(LPMarkMode(12, false, "平安喜乐"))
        watermarkDatas.add(LPMarkMode(13, false, "杂志风"))
        watermarkDatas.add(LPMarkMode(14, false, "日记本"))
        watermarkDatas.add(LPMarkMode(15, false, "会议时钟"))

    }

    override fun setLayoutId(): Int {
        return R.layout.activity_sticker_watermark
    }

    override fun initD() {
    }

    /**
     * Sends the fixed extra "type" = 14 whichever sticker was tapped. What 14 means is decided by
     * the receiving activity.
     */
    private fun toEditType(){
        val intent = Intent(this,LPSelectPictureBaseVMActivity::class.java)
        intent.putExtra("type", 14)
        startActivity(intent)

    }

    /**
     * 检测并请求权限
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {

        // The picker opens only from this callback, so it never starts unless checkPermissions
        // invokes it.
        checkPermissions(true, storagePermissions, 2) {
           toEditType()

        }
    }


    private var wmPermissionsDialog: PermissionTipDialog? = null

    /**
     * Reads the mode, sets up the immersive top bar and back button, then builds only the grid for
     * that mode.
     */
    override fun initV(savedInstanceState: Bundle?) {

        // Written on every launch of this screen, before any mode check.
        CacheStore.put("isFirst2",true)
        val rl = findViewById<RelativeLayout>(R.id.rl_sticker_watermark_top)
        ImmersiveHelper.fitTopView(this, rl)
        ImmersiveHelper.setImmersive(this)
        // With no extra, this falls back to 1, so the sticker grid is shown.
        editMoreType = intent.getIntExtra("edit_more_type", 1)
        findViewById<ImageView>(R.id.iv_sticker_watermark_back).setOnClickListener {
            finish()
        }
        if (editMoreType == 1) {

            findViewById<TextView>(R.id.tv_sticker_watermark_title).text = "精美贴纸"
            // Four columns for 30 stickers gives 8 rows: 7 full rows of 4, plus a last row of 2.
            var gridLayoutManager = GridLayoutManager(this, 4)
            gridLayoutManager.orientation = LinearLayoutManager.VERTICAL
            findViewById<RecyclerView>(R.id.recycler_sticker_watermark).layoutManager =
                gridLayoutManager
            findViewById<RecyclerView>(R.id.recycler_sticker_watermark).adapter = stickerAdapter
            // Ignores adapter, view and position. Every sticker leads to the same permission check
            // and the same picker.
            stickerAdapter.setOnItemClickListener { adapter, view, position ->
                checkAndRequestPermission()

            }
            // Hands stickerDatas, already filled by init, to the adapter for display.
            stickerAdapter.setNewData(stickerDatas)
        } else if (editMoreType == 2) {
            findViewById<TextView>(R.id.tv_sticker_watermark_title).text = "炫酷水印"
            // Three columns for 15 watermarks gives exactly 5 full rows.
            var gridLayoutManager = GridLayoutManager(this, 3)
            gridLayoutManager.orientation = LinearLayoutManager.VERTICAL
            findViewById<RecyclerView>(R.id.recycler_sticker_watermark).layoutManager =
                gridLayoutManager
            findViewById<RecyclerView>(R.id.recycler_sticker_watermark).adapter = watermarkAdapter
            // Opens the camera screen without passing the tapped watermark or its type.
            watermarkAdapter.setOnItemClickListener { adapter, view, position ->
                startActivity(Intent(this,LPHomeCameraActivity::class.java))
            }
            // Hands the 15-entry watermarkDatas list to the adapter, whose convert picks each
            // preview by type.
            watermarkAdapter.setNewData(watermarkDatas)
        }

    }

}
