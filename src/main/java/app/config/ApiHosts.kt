/*
 * Maps each numeric service type code to that service's base URL through hostFor, keeping the type
 * codes, host strings and an app identifier as compile-time constants.
 */
package app.config

/**
 * 多服务域名集中管理（内置常量 → 调用 [hostFor]）。
 */
object ApiHosts {
    const val DEBUG: Boolean = false

    const val APP_API_TYPE: Int = 2
    const val APP_ID = "demoapp"
    const val APP_API_HOST = "https://app-api.demoapp.example/"
    const val APP_API_HOST_URL = "https://app-api.demoapp.example/"

    const val BAIDU_AI_TYPE: Int = 3
    const val BAIDU_AI_HOST = "https://aip.baidubce.com/"

    const val JISU_TYPE = 4
    const val JISU_HOST = "https://api.jisuapi.com/"

    // 未知类型时访问未初始化的 host 会抛出异常
    @JvmStatic
    fun hostFor(type: Int): String {
        lateinit var host: String
        when (type) {
            // Example: hostFor(3) returns BAIDU_AI_HOST, while a code such as 1 matches no branch
            // and leaves host unset.
            APP_API_TYPE -> host = APP_API_HOST
            BAIDU_AI_TYPE -> host = BAIDU_AI_HOST
            JISU_TYPE -> host = JISU_HOST
        }
        return host
    }
}
