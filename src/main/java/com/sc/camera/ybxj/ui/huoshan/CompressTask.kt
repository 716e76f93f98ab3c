package com.sc.camera.ybxj.ui.huoshan

import app.core.ui.camera.net.request.HuoshanRequest
import app.core.ui.camera.net.request.UploadCallback

/** Sends an already compressed image to the Volcano visual API: hands on to [HuoshanRequest]. */
class CompressTask {
    fun compress(
        type: Int, image: String?, image2: String?, style: String?, age: Int, extra: String?,
        callback: ResultCallback
    ) = HuoshanRequest().request(type, image, image2, style, age, extra, object : UploadCallback {
        override fun onSuccess(data: String?) = callback.success(data)

        override fun error() = callback.error()
    })
}
