package com.sc.camera.ybxj.model

/**
 * Answer of the update (config info) request: the newer version, when there is one.
 */
class LPUpdateBean {
    var versionName: String? = null
    var updateUrl: String? = null
    var updateDesc: String? = null
}
