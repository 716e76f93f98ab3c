package com.sc.camera.ybxj.model

/**
 * Answer of the login and tourist-register requests.
 */
class ZYTokenBean {
    var token: String? = null
}
