package com.sc.camera.ybxj.ui.camera

import app.base.ui.util.toast.ToastUtil
import kotlinx.coroutines.delay

suspend fun saveAndShowControls(fragment: LPHomeCameraFragment) {
    fragment.resetViews()
    ToastUtil.show("已保存到相册")
    // Suspends the calling coroutine, without blocking its thread, for 500 ms before the controls
    // reappear.
    delay(500)
    fragment.showControls()
}
