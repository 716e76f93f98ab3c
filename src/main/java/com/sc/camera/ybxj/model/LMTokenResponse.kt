package com.sc.camera.ybxj.model

/**
 * Answer of the OAuth token request.
 */
class LMTokenResponse {
    var access_token: String? = null
}
