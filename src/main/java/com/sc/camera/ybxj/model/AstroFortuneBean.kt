package com.sc.camera.ybxj.model

/**
 * Answer of the astro fortune request.
 */
class AstroFortuneBean {
    var msg: String? = null
    var result: Result? = null

    class Result {
        var today: Day? = null
        var tomorrow: Day? = null
        var week: Period? = null
        var month: Period? = null
        var year: Period? = null
    }

    class Day {
        var summary: Int? = null
        var love: Int? = null
        var money: Int? = null
        var career: Int? = null
        var health: Int? = null
        var star: String? = null
        var color: String? = null
        var number: String? = null
        var presummary: String? = null
    }

    class Period {
        var job: String? = null
        var love: String? = null
        var money: String? = null
        var career: String? = null
        var health: String? = null
    }
}
