package com.sc.camera.ybxj.model

/**
 * Body of the feedback request.
 */
class LPFeedback {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var feedbackType: Int = 1
}
