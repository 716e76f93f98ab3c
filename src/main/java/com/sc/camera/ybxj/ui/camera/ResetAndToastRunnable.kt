package com.sc.camera.ybxj.ui.camera

import app.base.ui.util.toast.ToastUtil

class ResetAndToastRunnable(private val fragment: LPHomeCameraFragment) : Runnable {
    override fun run() {
        fragment.resetViews()
        ToastUtil.show("已保存到相册")
        // Controls return at once, without the 500 ms pause in saveAndShowControls.
        fragment.showControls()
    }
}
