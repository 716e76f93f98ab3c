package com.sc.camera.ybxj.ui.camera

import app.ui.rx.ToastUtils
import kotlinx.coroutines.delay

/**
 * finishSave runs 500 ms after prepareSave and the toast, and the calling coroutine is suspended
 * meanwhile.
 */
suspend fun onEventClickInitV9(activity: LPHomeCameraActivity) {
    activity.prepareSave()
    ToastUtils.showToast("已保存到相册")
    delay(500)
    activity.finishSave()
}
