package com.sc.camera.ybxj.ui.camera

import app.ui.rx.ToastUtils
import kotlinx.coroutines.delay

/**
 * showControls runs 500 ms after saveWithMark and the toast, and the calling coroutine is suspended
 * meanwhile.
 */
suspend fun saveWithMarkAndShowControls(activity: LPHomeCameraActivity) {
    activity.saveWithMark()
    ToastUtils.showToast("已保存到相册")
    delay(500)
    activity.showControls()
}
