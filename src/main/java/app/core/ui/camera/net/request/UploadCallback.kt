package app.core.ui.camera.net.request

/**
 * Answer of a Volcano request, called on the request's own thread: [onSuccess] with the result (see
 * [HuoshanRequest]), or [error].
 */
interface UploadCallback {
    fun onSuccess(data: String?)

    fun error()
}
