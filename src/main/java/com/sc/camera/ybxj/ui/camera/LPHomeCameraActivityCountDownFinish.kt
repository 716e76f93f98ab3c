package com.sc.camera.ybxj.ui.camera

import android.view.View
import androidx.camera.view.PreviewView
import com.sc.camera.ybxj.R
import kotlinx.coroutines.delay

/**
 * This runs one step per second. updateCountDown gets 0 up to count minus one, and a count of zero
 * or less returns at once.
 */
suspend fun countDownFinish(activity: LPHomeCameraActivity) {
    val countDownCount = activity.getCountDownCount()
    repeat(countDownCount) {
        delay(1000)
        activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE
        activity.updateCountDown(it)
    }
}
