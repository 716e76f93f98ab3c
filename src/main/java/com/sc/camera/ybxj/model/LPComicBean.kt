package com.sc.camera.ybxj.model

/**
 * Answer of the image-process calls: the processed image as Base64.
 */
class LPComicBean {
    var log_id: Long = 0
    var image: String? = null
}
