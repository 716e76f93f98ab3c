package com.sc.camera.ybxj.model

/**
 * One agreement page: type 1 privacy, 2 user agreement, 7 SDK list, 8 detailed list.
 */
class LPAgreementConfig {
    var protocolType: Int? = null
    var protocolUrl: String? = null
}
