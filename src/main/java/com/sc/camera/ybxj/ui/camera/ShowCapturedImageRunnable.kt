/*
 * Swaps the camera preview for the captured photo by hiding the preview, then loading the
 * fragment's saved URI into the image view with Glide.
 */
package com.sc.camera.ybxj.ui.camera

import android.view.View
import android.widget.ImageView
import androidx.camera.view.PreviewView
import com.bumptech.glide.Glide
import com.sc.camera.ybxj.R

//展示相机拍出来的图片
class ShowCapturedImageRunnable(private val fragment: LPHomeCameraFragment) : Runnable {
    override fun run() {
        // INVISIBLE, unlike GONE, keeps the preview's layout space.
        fragment.requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.INVISIBLE
        Glide.with(fragment.requireActivity())
            .load(fragment.savedUri)
            .into(fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_show))
    }
}
