/*
 * Resets the fragment's views and shows the saved toast, then restores the controls after a 500 ms
 * suspend.
 */
package com.sc.camera.ybxj.ui.camera

import app.ui.rx.ToastUtils
import kotlinx.coroutines.delay

suspend fun resetToastAndShowControls(fragment: LPHomeCameraFragment) {
    fragment.resetViews()
    ToastUtils.showToast("已保存到相册")
    delay(500)
    fragment.showControls()
}
