/*
 * Builds the home screen by binding each button to a page launch and showing a native ad in the
 * fy_home container once per created view. Settings, feedback and the first study page open
 * directly. The next two study pages open only after a camera permission request, and the five
 * feature buttons open FunctionalDisplayActivity only through showRewardVideo. initFView and
 * onResume share the "isFirst1" flag in CacheStore: one sets it and the other reads and clears it.
 */
package com.sc.camera.ybxj.ui.home

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.sc.camera.ybxj.R
import app.ad.dialog.HomePopupDialog
import app.ui.click.showRewardVideo
import app.ui.click.cameraPermissions
import app.ui.click.requestPermissions
import app.ui.click.showNativeAd
import com.sc.camera.ybxj.ui.base.LPBaseFragment
import com.sc.camera.ybxj.ui.huoshan.page.FunctionalDisplayActivity
import com.sc.camera.ybxj.ui.mine.LPFeedbackActivity
import com.sc.camera.ybxj.ui.mine.LPSettingActivity
import com.sc.camera.ybxj.ui.study.MirrorActivity
import com.sc.camera.ybxj.ui.study.StudyLJQActivity
import com.sc.camera.ybxj.ui.study.StudyZCActivity
import app.ui.rx.CacheStore
import app.ui.rx.ClickBinder
import org.jetbrains.anko.startActivity

open class HomeFragment : LPBaseFragment() {
    private var useSpecialEffectDialog: HomePopupDialog? = null

    override fun setLayoutResId(): Int = R.layout.activity_home

    override fun initFData() {
    }

    /**
     * Each feature button passes a different integer here: 22, 23, 6, 9 or 8. That value becomes
     * the only extra on the launched intent.
     */
    private fun toFunctionalDisplayActivity(type: Int) {
        toNext(type, isShowVideo = false )
    }
    /**
     * Builds an explicit intent for FunctionalDisplayActivity and puts the integer under the key
     * "type". For example, im_fun_znkt arrives here with 6.
     */
    private fun toNext(type : Int, isShowVideo : Boolean) {
        startActivity(Intent(requireActivity(), FunctionalDisplayActivity::class.java).putExtra("type", type))
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The overlay is shown only on the first resume after initFView
        if(CacheStore.getBoolean("isFirst1")) {
            // The flag is cleared before the ad is requested. Later resumes skip this block even
            // if showNativeAd shows nothing.
            CacheStore.put("isFirst1",false)
            // requireView throws IllegalStateException if the fragment has no view, so this lookup
            // relies on onResume running while the view exists.
            val fy_home = requireView().findViewById<FrameLayout>(R.id.fy_home)
            requireActivity().showNativeAd(fy_home)
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initFView() {
        // The flag is set to true each time this runs. When the view is created again, the ad is
        // shown again on the next resume.
        CacheStore.put("isFirst1",true)

        // Settings and feedback open without a permission request or a reward video.
        ClickBinder.bindClick(requireView().findViewById<AppCompatTextView>(R.id.im_setting), object : ClickBinder.ClickAction {
            override fun run() {
                startActivity(Intent(requireActivity(), LPSettingActivity::class.java))
            }
        })
        ClickBinder.bindClick(requireView().findViewById<AppCompatTextView>(R.id.im_report), object : ClickBinder.ClickAction {
            override fun run() {
                // Anko's startActivity turns the pair into an intent extra, so LPFeedbackActivity
                // receives "feedbackType" = 2.
                requireActivity().startActivity<LPFeedbackActivity>("feedbackType" to 2)
            }
        })

        // Unlike im_top_fun2 and im_top_fun3, this study page opens immediately, with no camera
        // permission request.
        ClickBinder.bindClick(requireView().findViewById<AppCompatImageView>(R.id.im_top_fun1), object : ClickBinder.ClickAction {
            override fun run() {
                startActivity(Intent(requireActivity(), StudyZCActivity::class.java))
            }
        })
        ClickBinder.bindClick(requireView().findViewById<AppCompatImageView>(R.id.im_top_fun2), object : ClickBinder.ClickAction {
            override fun run() {
                // Both pages use the same cameraPermissions list and request code 1. The activity
                // starts from the callback, not directly on click.
                requireActivity().requestPermissions(cameraPermissions,1){
                    startActivity(Intent(requireActivity(), StudyLJQActivity::class.java))
                }
            }
        })
        ClickBinder.bindClick(requireView().findViewById<AppCompatImageView>(R.id.im_top_fun3), object : ClickBinder.ClickAction {
            override fun run() {
                requireActivity().requestPermissions(cameraPermissions,1){
                    startActivity(Intent(requireActivity(), MirrorActivity::class.java))
                }
            }
        })

        ClickBinder.bindClick(requireView().findViewById<AppCompatImageView>(R.id.im_fun_rxtx), object : ClickBinder.ClickAction {
            override fun run() {
                // The launch is handed to showRewardVideo as a block, so it happens only when it
                // runs that block.
                requireActivity().showRewardVideo {
                    toFunctionalDisplayActivity(22)
                }
            }
        })

        // This button follows the same pattern as im_fun_rxtx. Only the type differs: 23 instead
        // of 22.
        ClickBinder.bindClick(requireView().findViewById<AppCompatImageView>(R.id.im_fun_tupf), object : ClickBinder.ClickAction {
            override fun run() {
                requireActivity().showRewardVideo {
                    toFunctionalDisplayActivity(23)
                }
            }
        })

        ClickBinder.bindClick(requireView().findViewById<AppCompatImageView>(R.id.im_fun_znkt), object : ClickBinder.ClickAction {
            override fun run() {
                requireActivity().showRewardVideo {
                    toFunctionalDisplayActivity(6)
                }
            }
        })

        ClickBinder.bindClick(requireView().findViewById<AppCompatImageView>(R.id.im_fun_xqkk), object : ClickBinder.ClickAction {
            override fun run() {
                requireActivity().showRewardVideo {
                    toFunctionalDisplayActivity(9)
                }
            }
        })

        // This is the last of the five reward-gated buttons. Adding another one needs a new view
        // id and its own type value passed to toFunctionalDisplayActivity.
        ClickBinder.bindClick(requireView().findViewById<AppCompatImageView>(R.id.im_fun_bbfx), object : ClickBinder.ClickAction {
            override fun run() {
                requireActivity().showRewardVideo {
                    toFunctionalDisplayActivity(8)
                }
            }
        })

    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
