package com.sc.camera.ybxj.model

/**
 * Body of the update (config info) request: the app and its installed version.
 */
class LPUpdateRequest(val appSource: String, val versionName: String)
