/*
 * Suspends while taking the set number of pictures one second apart, showing the preview before
 * each, with zero-based indices.
 */
package com.sc.camera.ybxj.ui.camera

import android.view.View
import androidx.camera.view.PreviewView
import com.sc.camera.ybxj.R
import kotlinx.coroutines.delay

suspend fun takeBurstPictures(fragment: LPHomeCameraFragment) {
    val photographTimes = fragment.getPhotographTimes()
    // The count is read once, so a change during the burst has no effect; zero gives no pictures.
    for (i in 0 until photographTimes) {
        delay(1000) // 等待每秒
        fragment.requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE
        fragment.triggerTakePictureAndSave(i)
    }
}
