package app.core.ui.common.feature.submit

import app.core.ui.camera.net.request.HuoshanRequest

/** The Volcano client's answer (the same callback as HuoshanRequest's). */
typealias UploadCallback = app.core.ui.camera.net.request.UploadCallback

/** Submits an image to the Volcano visual API: hands on to [HuoshanRequest] with the same arguments. */
class ImageSubmitter {
    fun submit(
        type: Int, image: String?, image2: String?, style: String?, age: Int, extra: String?,
        callback: UploadCallback
    ) = HuoshanRequest().request(type, image, image2, style, age, extra, callback)
}
