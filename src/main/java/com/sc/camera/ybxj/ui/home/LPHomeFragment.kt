/*
 * Runs the home screen: it binds clicks on the home layout's views to three kinds of navigation.
 * Camera and settings views open their activities directly. Feature tiles go through
 * toFunctionalDisplayActivity, which may show a popup dialog first, and then toNext. Editing tiles
 * go through a storage permission check and then toEditType. State shared across visits lives in
 * CacheStore: a per-type unlock time, one global tryCount, and the isFirst1 flag that initFView
 * sets and onResume clears.
 */
package com.sc.camera.ybxj.ui.home

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import com.androidx.core.CoreManager
import com.sc.camera.ybxj.R
import app.permission.dialog.PermissionTipDialog
import app.ad.dialog.HomePopupDialog
import app.ui.click.storagePermissions
import app.ui.click.checkPermissions
import app.ui.click.showRewardVideo
import app.ui.click.showNativeAd
import com.sc.camera.ybxj.ui.base.LPBaseFragment
import com.sc.camera.ybxj.ui.camera.LPChoosePictureBaseActivity
import com.sc.camera.ybxj.ui.camera.LPHomeCameraActivity
import com.sc.camera.ybxj.ui.camera.LPSelectPictureBaseVMActivity
import com.sc.camera.ybxj.ui.huoshan.page.FunctionalDisplayActivity
import com.sc.camera.ybxj.ui.mine.LPSettingActivity
import app.ui.rx.CacheStore
import app.ui.rx.ClickBinder
import app.ui.rx.ImmersiveHelper
import app.ui.click.openAppSettings
import com.umeng.analytics.MobclickAgent

class LPHomeFragment : LPBaseFragment() {
    private var wmPermissionsDialog: PermissionTipDialog? = null


    override fun setLayoutResId(): Int {
        return R.layout.qt_activity_home
    }

    override fun initFData() {
    }

    /**
     * Holds the most recently built feature popup, and each gated tap replaces it; nothing else in
     * this class reads it after show().
     */
    private var useSpecialEffectDialog: HomePopupDialog? = null
    /**
     * onDestroy clears this Handler's queue with a null token.
     */
    val handler=Handler()

    /** 根据 editType 跳转到对应编辑页 */
    private fun toEditType(editType: Int) {

        // Code 10 opens the choose-picture page with no extras, codes 11 to 15 all open the same
        // select page with the code itself as "type", and any other value opens nothing. For
        // example, editType 13 starts LPSelectPictureBaseVMActivity with type=13.
        when (editType) {
            10 -> startActivity(Intent(requireActivity(), LPChoosePictureBaseActivity::class.java))
            11 -> startActivity(Intent(requireActivity(), LPSelectPictureBaseVMActivity::class.java).apply {
                putExtra("type", 11)
            })
            12 -> startActivity(Intent(requireActivity(), LPSelectPictureBaseVMActivity::class.java).apply {
                putExtra("type", 12)
            })
            13 -> startActivity(Intent(requireActivity(), LPSelectPictureBaseVMActivity::class.java).apply {
                putExtra("type", 13)
            })
            14 -> startActivity(Intent(requireActivity(), LPSelectPictureBaseVMActivity::class.java).apply {
                putExtra("type", 14)
            })
            15 -> startActivity(Intent(requireActivity(), LPSelectPictureBaseVMActivity::class.java).apply {
                putExtra("type", 15)
            })
        }
    }

    private var pos = 1

    private fun toFunctionalDisplayActivity(type: Int) {
        // This is the same pair of CoreManager checks that toNext tests, so a feature can only be
        // gated here and ad-unlocked there when both return true.
        if (CoreManager.getCoreAllIsShow() && CoreManager.isCoreTagApp()) {
            // Unlock state is kept per feature type under "home_func_unlock_<type>". Any stored time
            // above zero counts as unlocked, and only the ad path in toNext writes it. When either
            // CoreManager check fails, every feature opens directly.
            val key = "home_func_unlock_$type"
            val unlockTime = CacheStore.getLong(key)
            if (unlockTime > 0L) {
                // 已解锁过
                toNext(type, false)
            } else {
                // The stored value defaults to 0 and is cast to Int. first is true only while no
                // skip has been recorded: with a count of 0 first is true, and after one onTry the
                // count is 1 and first is false. That flag is passed to the dialog as its last
                // argument.
                var tryCount = CacheStore.getInstance().getValue("tryCount", 0) as Int
                val first = tryCount< 1

                // If the fragment has no activity, no dialog is built and no navigation happens
                // for this tap.
                activity?.let {
                    val dialog = HomePopupDialog(it, type, false, first)
                    useSpecialEffectDialog =dialog

                    // 设置回调
                    dialog.setOnClickListen(object : HomePopupDialog.ClickCallback {
                        override fun onUnlock() {
                            // Passing true sends the user through the reward video, which is the
                            // one route that records the unlock time.
                            toNext(type,true)
                        }

                        override fun onTry() {
                            // Each skip adds one to the shared count and saves it. That count is
                            // not tied to the type, so skipping any feature ends the first-try
                            // state for all of them.
                            tryCount += 1;
                            CacheStore.getInstance().putValue("tryCount", tryCount)
                            toNext(type, false)
                        }
                    })
                    useSpecialEffectDialog!!.show()
                }
            }
        } else {
            toNext(type, false)
        }
    }


    private fun showPermissionDialog() {
        wmPermissionsDialog = PermissionTipDialog(requireActivity(),2)
        wmPermissionsDialog?.setOnClickCallback(object :
            PermissionTipDialog.ClickCallback {
            override fun onClick() {
                requireActivity().openAppSettings()
            }
        })
        wmPermissionsDialog?.show()
    }
    
    /** 权限通过后跳转编辑页 */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission(editType: Int) {
        // toEditType is the trailing lambda handed to checkPermissions together with
        // storagePermissions and a request code of 2. The editType captured here decides which
        // editing page opens.
        requireActivity().checkPermissions(true, storagePermissions, 2) { toEditType(editType) }
    }
    
    /** isShowVideo 为 true 时先经 showRewardVideo，再记录解锁时间并跳转 */
    private fun toNext(type: Int, isShowVideo: Boolean) {
        // All three conditions must hold for the ad path. If isShowVideo is false or either
        // CoreManager check fails, the page opens at once and no unlock time is written.
        if (CoreManager.getCoreAllIsShow() && CoreManager.isCoreTagApp()&&isShowVideo) {
            requireActivity().showRewardVideo {
               // The unlock time is stored only inside the showRewardVideo callback. Opening the page
               // through the skip path never unlocks the feature.
               val key = "home_func_unlock_$type"
               CacheStore.put(key, System.currentTimeMillis())
               // The feature type travels to FunctionalDisplayActivity under the "type" extra,
               // just as it does on the direct path below.
               startActivity(Intent(requireActivity(), FunctionalDisplayActivity::class.java).putExtra("type", type))
            }
        } else {
            startActivity(Intent(requireActivity(), FunctionalDisplayActivity::class.java).putExtra("type", type))
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initFView() {
        ImmersiveHelper.fitTopView(requireActivity(),  requireView().findViewById(R.id.home_camera_ll_bg))

        // Sets the flag each time the view is initialized, so the next onResume shows the native
        // ad once and then clears it.
        CacheStore.put("isFirst1", true)
        // 打开设置页面
        ClickBinder.bindClick(requireView().findViewById(R.id.home_camera_image_mine),object : ClickBinder.ClickAction {
            override fun run() {
                MobclickAgent.onEvent(requireActivity(), "setting")
                startActivity(Intent(requireActivity(), LPSettingActivity::class.java))
            }
        })

        // 打开拍照页面
        ClickBinder.bindClick(requireView().findViewById(R.id.tv_take_photo),object : ClickBinder.ClickAction {
            override fun run() {
                startActivity(Intent(
                    requireActivity(),
                    LPHomeCameraActivity::class.java
                ))
            }
        })

        // Each feature tile passes a fixed type code: 2 here, 1 for rxmh, 20 for fgzh, 21 for tpzq
        // and 22 for rxtx. Every one of them shares the unlock and tryCount logic in
        // toFunctionalDisplayActivity.
        ClickBinder.bindClick(requireView().findViewById(R.id.home_camera_image_lzpxf),object : ClickBinder.ClickAction {
            override fun run() {
                toFunctionalDisplayActivity(2)

            }
        })

        ClickBinder.bindClick(requireView().findViewById(R.id.home_camera_image_rxmh),object : ClickBinder.ClickAction {
            override fun run() {
                toFunctionalDisplayActivity(1)
            }
        })

        ClickBinder.bindClick(requireView().findViewById(R.id.rl_home_fgzh),object : ClickBinder.ClickAction {
            override fun run() {
                toFunctionalDisplayActivity(20)
            }
        })

        ClickBinder.bindClick(requireView().findViewById(R.id.rl_home_fgzh),object : ClickBinder.ClickAction {
            override fun run() {
                toFunctionalDisplayActivity(20)
            }
        })

        ClickBinder.bindClick(requireView().findViewById(R.id.ll_tpzq),object : ClickBinder.ClickAction {
            override fun run() {
                toFunctionalDisplayActivity(21)
            }

        })

        ClickBinder.bindClick(requireView().findViewById(R.id.home_btn_rxtx),object : ClickBinder.ClickAction {
            override fun run() {
                toFunctionalDisplayActivity(22)
            }
        })
        // Like tv_take_photo, this opens the camera activity with no dialog, permission check or
        // ad in between.
        ClickBinder.bindClick(requireView().findViewById(R.id.iv_take_photo),object : ClickBinder.ClickAction {
            override fun run() {
                startActivity(Intent(requireActivity(), LPHomeCameraActivity::class.java))
            }
        })
        
        // Editing tiles map to codes 11 (rl_cj), 12 (rl_cj9), 13 (rl_wz), 14 (rl_tz), 15 (rl_hb)
        // and 10 (rl_pj). Each of them goes through checkAndRequestPermission before toEditType
        // picks the page.
        ClickBinder.bindClick(requireView().findViewById(R.id.rl_cj),object : ClickBinder.ClickAction {
            override fun run() {
                checkAndRequestPermission(11)
            }
        })

        ClickBinder.bindClick(requireView().findViewById(R.id.rl_cj9),object : ClickBinder.ClickAction {
            override fun run() {
                checkAndRequestPermission(12)
            }
        })
        
        ClickBinder.bindClick(requireView().findViewById(R.id.rl_wz),object : ClickBinder.ClickAction {
            override fun run() {
                checkAndRequestPermission(13)
            }
        })
        
        ClickBinder.bindClick(requireView().findViewById(R.id.rl_tz),object : ClickBinder.ClickAction {
            override fun run() {
                checkAndRequestPermission(14)
            }
        })
        
        ClickBinder.bindClick(requireView().findViewById(R.id.rl_hb),object : ClickBinder.ClickAction {
            override fun run() {
                checkAndRequestPermission(15)
            }
        })
        
        ClickBinder.bindClick(requireView().findViewById(R.id.rl_pj),object : ClickBinder.ClickAction {
            override fun run() {
                checkAndRequestPermission(10)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Storing false below shows the ad on the first resume after the flag is set, and no more.
        if (CacheStore.getBoolean("isFirst1")){
            CacheStore.put("isFirst1", false)
            // The native ad is placed inside fl_a_container on the fragment's own view, so this
            // needs the view to exist when onResume runs.
            requireActivity().showNativeAd(requireView().findViewById(R.id.fl_a_container))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message on this Handler, so none of them
        // runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
