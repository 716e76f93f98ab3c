package com.sc.camera.ybxj.ui.huoshan

/** Answer of a Volcano request: [success] with the result text, or [error]; called off the main thread. */
interface ResultCallback {
    fun success(res: String?)

    fun error()
}
