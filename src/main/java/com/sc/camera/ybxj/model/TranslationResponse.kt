package com.sc.camera.ybxj.model

/**
 * Data of the picture-translation answer: the translated image as Base64.
 */
class TranslationResponse {
    var pasteImg: String? = null
}
