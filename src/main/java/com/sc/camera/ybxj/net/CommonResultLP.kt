package com.sc.camera.ybxj.net

import com.google.gson.annotations.SerializedName

/**
 * Envelope of the app API answers; the picture-translation answer names its code and message
 * error_code and error_msg.
 */
class CommonResultLP<T> {
    @SerializedName(value = "code", alternate = ["error_code"])
    var code: Int = 0

    @SerializedName(value = "message", alternate = ["error_msg"])
    var message: String? = null

    var data: T? = null
}
