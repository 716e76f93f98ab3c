/*
 * Builds an edit home screen whose tiles and two grids start picture-editing and camera
 * activities. initFView wires each click: the home_camera_image_Lengths, ll_cj, ll_wz and ll_hb
 * tiles, plus any sticker cell, go through checkAndRequestPermission with a numeric edit type, and
 * toEditType maps that number to an activity from the permission callback. The camera tiles, the
 * watermark cells and the two "more" links start their activities directly, with no permission
 * check. The sticker and watermark lists are filled at construction and bound to their adapters in
 * initFView. A CacheStore flag, set in initFView and cleared in onResume, limits the native ad to
 * one showing per view setup.
 */
package com.sc.camera.ybxj.ui.edit

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.permission.dialog.PermissionTipDialog
import app.ui.click.storagePermissions
import app.ui.click.checkPermissions
import app.ui.click.showNativeAd
import app.ui.rx.CacheStore
import app.ui.rx.ClickBinder
import app.ui.rx.ImmersiveHelper
import app.ui.click.openAppSettings
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.model.LPMarkMode
import com.sc.camera.ybxj.ui.base.LPBaseFragment
import com.sc.camera.ybxj.ui.camera.LPChoosePictureBaseActivity
import com.sc.camera.ybxj.ui.camera.LPHomeCameraActivity
import com.sc.camera.ybxj.ui.camera.LPSelectPictureBaseVMActivity

class LPImageEditFragment : LPBaseFragment() {
    /**
     * Holds the dialog built by the latest showPermissionDialog call; each call replaces it.
     */
    private var wmPermissionsDialog: PermissionTipDialog? = null
    override fun setLayoutResId(): Int {
        return R.layout.fragment_image_edit
    }

    /**
     * Maps an edit type to a screen. 10 opens LPChoosePictureBaseActivity with no extras. 11, 13,
     * 14 and 15 open LPSelectPictureBaseVMActivity and pass the same number as the "type" extra,
     * so a sticker tap (14) arrives there with type 14. Any other value, including 12, matches no
     * branch and does nothing.
     */
    private fun toEditType(editType: Int) {
        when (editType) {
            10 -> {
                val intent = Intent(requireActivity(), LPChoosePictureBaseActivity::class.java)
                startActivity(intent)
            }
            11 -> {
                val intent = Intent(requireActivity(), LPSelectPictureBaseVMActivity::class.java)
                intent.putExtra("type", 11)
                startActivity(intent)
            }
            13 -> {
                val intent = Intent(requireActivity(), LPSelectPictureBaseVMActivity::class.java)
                intent.putExtra("type", 13)
                startActivity(intent)
            }
            14 -> {
                val intent = Intent(requireActivity(), LPSelectPictureBaseVMActivity::class.java)
                intent.putExtra("type", 14)
                startActivity(intent)
            }
            15 -> {
                val intent = Intent(requireActivity(), LPSelectPictureBaseVMActivity::class.java)
                intent.putExtra("type", 15)
                startActivity(intent)
            }
        }
    }

    override fun initFData() {
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initFView() {
        // Arms the one-time ad flag that onResume reads and clears, so the ad shows again only
        // after the view is set up anew.
        CacheStore.putBoolean("isFirst2", true)
        setEditVip()
        ImmersiveHelper.fitTopView(requireActivity(), requireView().findViewById(R.id.edit_camera_top_all))
        ClickBinder.bindClick(requireView().findViewById<View>(R.id.home_camera_image_Lengths),
            object : ClickBinder.ClickAction {
                override fun run() {
                    checkAndRequestPermission(10)

                }

            })
        ClickBinder.bindClick(requireView().findViewById<View>(R.id.ll_cj),
            object : ClickBinder.ClickAction {
                override fun run() {
                    checkAndRequestPermission(11)
                }

            })
        ClickBinder.bindClick(requireView().findViewById<View>(R.id.ll_wz),
            object : ClickBinder.ClickAction {
                override fun run() {
                    checkAndRequestPermission(13)
                }

            })
        ClickBinder.bindClick(requireView().findViewById<View>(R.id.ll_hb),
            object : ClickBinder.ClickAction {
                override fun run() {
                    checkAndRequestPermission(15)
                }

            })
        ClickBinder.bindClick(requireView().findViewById<View>(R.id.ll_9gg),
            object : ClickBinder.ClickAction {
                override fun run() {
                    val intent = Intent(requireActivity(), LPHomeCameraActivity::class.java)
                    startActivity(intent)

                }

            })
        ClickBinder.bindClick(requireView().findViewById<View>(R.id.fl_xksy),
            object : ClickBinder.ClickAction {
                override fun run() {
                    val intent = Intent(requireActivity(), LPHomeCameraActivity::class.java)
                    startActivity(intent)

                }

            })
        ClickBinder.bindClick(requireView().findViewById<View>(R.id.tv_jmtz_more),
            object : ClickBinder.ClickAction {
                override fun run() {
                    // Both "more" links open StickerWatermarkActivity and differ only in
                    // edit_more_type: 1 here and 2 from tv_xksy_more.
                    startActivity(
                        Intent(requireActivity(), StickerWatermarkActivity::class.java)
                            .putExtra("edit_more_type", 1)
                    )

                }
            })
        //贴纸列表
        var layoutManager = GridLayoutManager(requireActivity(), 4)
        // With 4 spans and the four sticker entries, the sticker grid fills exactly one row.
        layoutManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recycler_jmtz_list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_jmtz_list).adapter = editStickerAdapter
        // The position is ignored, so every sticker cell requests the same edit type 14.
        editStickerAdapter.setOnItemClickListener { adapter, view, position ->
            checkAndRequestPermission(14)
        }
        editStickerAdapter.setNewData(stickerDatas)

        ClickBinder.bindClick(requireView().findViewById<View>(R.id.tv_xksy_more),
            object : ClickBinder.ClickAction {
                override fun run() {
                    startActivity(
                        Intent(requireActivity(), StickerWatermarkActivity::class.java)
                            .putExtra("edit_more_type", 2)
                    )

                }
            })
        //水印列表
        var watermarkLayoutManager = GridLayoutManager(requireActivity(), 3)
        // Three spans match the three watermark entries, giving a single row.
        watermarkLayoutManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recycler_xksy_list).layoutManager = watermarkLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_xksy_list).adapter = editWatermarkAdapter
        // Each watermark cell opens the same camera activity with no extra, just as the ll_9gg and
        // fl_xksy tiles do.
        editWatermarkAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(requireActivity(), LPHomeCameraActivity::class.java)
            startActivity(intent)
        }
        editWatermarkAdapter.setNewData(watermarkDatas)
    }

    private fun setEditVip() {
    }

    /**
     * Property initializers run in declaration order before the init block. These lists and
     * adapters therefore exist when init fills the lists and when initFView binds them.
     */
    var stickerDatas = mutableListOf<Int>()
    var watermarkDatas = mutableListOf<LPMarkMode>()
    var editStickerAdapter = EditStickerAdapter()
    var editWatermarkAdapter = WatermarkAdapter()

    init {
        // Drawable resource ids are stored, not drawables; EditStickerAdapter receives them
        // through setNewData.
        stickerDatas.add(R.mipmap.sticker_1_1)
        stickerDatas.add(R.mipmap.sticker_3_3)
        stickerDatas.add(R.mipmap.sticker_2_2)
        stickerDatas.add(R.mipmap.sticker_4_4)
        watermarkDatas.add(LPMarkMode(4, false, "会议记录"))
        watermarkDatas.add(LPMarkMode(7, false, "专属日历"))
        watermarkDatas.add(LPMarkMode(6, false, "时间水印"))
    }


    /**
     * Re-runs setEditVip when the fragment becomes visible again, because showing a hidden
     * fragment does not call onResume.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            setEditVip()
        }
    }

    override fun onResume() {
        super.onResume()
        setEditVip()
        // show the banner only once after the view has been set up
        if (CacheStore.getBoolean("isFirst2")) {
            CacheStore.putBoolean("isFirst2", false)
            // The ad is placed into fl_a_container, and only while the flag read above is still
            // true.
            requireActivity().showNativeAd(requireView().findViewById<FrameLayout>(R.id.fl_a_container))
        }
    }


    /**
     * Builds a new PermissionTipDialog on each call, whose button opens the app settings screen
     * through openAppSettings.
     */
    private fun showPermissionDialog() {
        wmPermissionsDialog = PermissionTipDialog(requireActivity(), 2)
        wmPermissionsDialog?.setOnClickCallback(object : PermissionTipDialog.ClickCallback {
            override fun onClick() {
                requireActivity().openAppSettings()
            }
        })
        wmPermissionsDialog?.show()
    }
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission(editType: Int) {
        // toEditType is reached only from the trailing lambda, so navigation from every
        // permission-gated tile depends on whether checkPermissions, given isAll = true and
        // storagePermissions, invokes it.
        requireActivity().checkPermissions(
            isAll = true,
            permissions = storagePermissions,
            type = 2
        ) {
            toEditType(editType)
        }
    }
}
