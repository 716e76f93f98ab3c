package com.sc.camera.ybxj.ui.camera

import android.view.View
import androidx.camera.view.PreviewView
import com.sc.camera.ybxj.R
import kotlinx.coroutines.delay

/**
 * This runs one step per second. takeBurstPicture gets 0 up to count minus one, and a count of zero
 * or less returns at once.
 */
suspend fun takeBurstPictures(activity: LPHomeCameraActivity) {
    val burstCount = activity.getBurstCount()
    repeat(burstCount) {
        delay(1000)
        activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE
        activity.takeBurstPicture(it)
    }
}
