package app.core.ui.camera.feature.style

import app.core.ui.camera.net.request.HuoshanRequest
import app.core.ui.camera.net.request.UploadCallback

/** The styler's answer (the same callback as CompressTask's). */
typealias StyleCallback = com.sc.camera.ybxj.ui.huoshan.ResultCallback

/**
 * Applies a Volcano style to an image: hands on to [HuoshanRequest]. Its callers give the style as the sixth
 * argument (the extra text), which the API takes as the style when the fourth is empty.
 */
class PictureStyler {
    fun applyStyle(
        type: Int, image: String?, image2: String?, style: String?, age: Int, extra: String?,
        callback: StyleCallback
    ) = HuoshanRequest().request(type, image, image2, style, age, extra, object : UploadCallback {
        override fun onSuccess(data: String?) = callback.success(data)

        override fun error() = callback.error()
    })
}
