/*
 * The photo tab of the home screen. Each tile maps to a numeric edit type; a tap triggers a
 * storage permission check, and the callback then opens the matching picture screen. A native ad
 * is shown once per view setup: initFView sets a stored flag, and the next onResume clears the
 * flag and fills the fy_photo container. Later resumes show nothing until the view is set up
 * again.
 */
package com.sc.camera.ybxj.ui.home

import android.annotation.SuppressLint
import android.content.Intent
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.androidx.utilcode.CoreMmkvUtils
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.base.LPBaseFragment
import com.sc.camera.ybxj.ui.camera.LPChoosePictureBaseActivity
import com.sc.camera.ybxj.ui.camera.LPSelectPictureBaseVMActivity
import app.ui.rx.ClickBinder
import app.ui.click.checkPermissions
import app.ui.click.storagePermissions
import app.ui.click.showNativeAd

open class PhotoFragment : LPBaseFragment(){

    override fun setLayoutResId()= R.layout.photo_freagment

    /**
     * 10 opens the picture chooser; 1 to 3 and 11 to 15 open the select screen with the code as the "type"
     * extra; other codes do nothing.
     */
    private fun toEditType(editType: Int) {
        when (editType) {
            10 -> {
                startActivity(Intent(requireActivity(), LPChoosePictureBaseActivity::class.java))
            }

            // the Baidu effects of LPPictureHcBaseActivity (1 selfie anime, 2 cartoon style, 3 dehaze)
            // go through the same picker, whose types outside 11..16 lead there
            1, 2, 3 -> startActivity(Intent(requireActivity(), LPSelectPictureBaseVMActivity::class.java).putExtra("type", editType))

            // For example, tapping im_decal passes 14, which opens the select screen with type 14.
            11 ,12 ,13 ,14 ,15-> {
                val intent = Intent(requireActivity(), LPSelectPictureBaseVMActivity::class.java)
                intent.putExtra("type", editType)
                startActivity(intent)
            }

            else-> {

            }

        }
    }

    /**
     * Navigation happens only inside the callback given to checkPermissions, not directly from the
     * click.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission(editType: Int) {
        requireActivity().checkPermissions(true, storagePermissions, 2) {
            toEditType(editType)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reading the flag and then resetting it means only the first resume after initFView shows
        // the ad.
        if (CoreMmkvUtils.getBoolean("is_photo_native")) {
           CoreMmkvUtils.set("is_photo_native",false)
            requireActivity().showNativeAd(
                requireView().findViewById(R.id.fy_photo)
            )

        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun  initFView(){
        // Written on every view setup, so a recreated view shows the ad again on its next resume.
        CoreMmkvUtils.set("is_photo_native",true)
    }

    override fun initFData() {
        // Tile-to-code wiring: cl_splice 10, im_cute 12, im_text 13, im_decal 14, im_anime 1,
        // im_cartoon 2, im_dehaze 3. Each code goes through the permission check before
        // toEditType.
        ClickBinder.bindClick(requireView().findViewById<ConstraintLayout>(R.id.cl_splice), object : ClickBinder.ClickAction {
            override fun run() {
                checkAndRequestPermission(10)
            }
        })

        ClickBinder.bindClick(requireView().findViewById<AppCompatImageView>(R.id.im_cute), object : ClickBinder.ClickAction {
            override fun run() {
                checkAndRequestPermission(12)
            }
        })

        ClickBinder.bindClick(requireView().findViewById<AppCompatImageView>(R.id.im_decal), object : ClickBinder.ClickAction {
            override fun run() {
                checkAndRequestPermission(14)
            }
        })

        ClickBinder.bindClick(requireView().findViewById<AppCompatImageView>(R.id.im_text), object : ClickBinder.ClickAction {
            override fun run() {
                checkAndRequestPermission(13)
            }
        })

        ClickBinder.bindClick(requireView().findViewById<AppCompatImageView>(R.id.im_anime), object : ClickBinder.ClickAction {
            override fun run() {
                checkAndRequestPermission(1)
            }
        })

        ClickBinder.bindClick(requireView().findViewById<AppCompatImageView>(R.id.im_cartoon), object : ClickBinder.ClickAction {
            override fun run() {
                checkAndRequestPermission(2)
            }
        })

        ClickBinder.bindClick(requireView().findViewById<AppCompatImageView>(R.id.im_dehaze), object : ClickBinder.ClickAction {
            override fun run() {
                checkAndRequestPermission(3)
            }
        })


    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
