package com.sc.camera.ybxj.ui.camera

import app.ui.rx.ToastUtils

class ResetAndToastRunnable(private val fragment: LPHomeCameraFragment) : Runnable {
    override fun run() {
        fragment.resetViews()
        ToastUtils.showToast("已保存到相册")
        // Controls return at once, without the 500 ms pause in resetToastAndShowControls.
        fragment.showControls()
    }
}
