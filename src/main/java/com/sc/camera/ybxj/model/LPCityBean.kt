package com.sc.camera.ybxj.model

/**
 * Located place; state 1 = located, 0 = failed.
 */
class LPCityBean {
    var state: Int = 0
    var city: String? = null
    var code: String? = null
    var province: String? = null
    var district: String? = null
    var aoiName: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
}
