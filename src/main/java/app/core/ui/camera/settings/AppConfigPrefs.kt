package app.core.ui.camera.settings

import app.ui.rx.SpStore

object AppConfigPrefs {
    /**
     * Every property below passes this name to SpStore.prefs, so all four flags share one store.
     */
    const val appConfig = "app_config"
    const val noticeShow = "notice_show"

    /**
     * isFirstAppFlag and noticeStyleFlag read true until first written; the other two read false.
     */
    const val agreementStatus = "agreement_status"//协议
    const val isFirstApp = "is_first_app"
    const val noticeStyle = "notice_style"//通知栏

    const val VALUE_15 = 15
    /**
     * Same value as VALUE_15 but a separate constant, so editing one leaves the other at 15.
     */
    const val VALUE_15_ALT = 15
    const val VALUE_20 = 20
    const val VALUE_40 = 40
    const val VALUE_50 = 50
    const val VALUE_100 = 100
    const val VALUE_150 = 150
    const val VALUE_1000 = 1000

    /**
     *  通知显示
     */
    var noticeShowFlag: Boolean
        get() = SpStore.prefs(appConfig).getBoolean(noticeShow, false)
        set(value) = SpStore.prefs(appConfig).putBoolean(noticeShow, value)

    /**
     * 协议
     */
    var agreementStatusFlag: Boolean
        get() = SpStore.prefs(appConfig).getBoolean(agreementStatus, false)
        set(value) = SpStore.prefs(appConfig).putBoolean(agreementStatus, value)

    /**
     * 首次启动
     */
    var isFirstAppFlag: Boolean
        get() = SpStore.prefs(appConfig).getBoolean(isFirstApp, true)
        set(value) = SpStore.prefs(appConfig).putBoolean(isFirstApp, value)


    /**
     * 通知栏样式
     */
    var noticeStyleFlag: Boolean
        get() = SpStore.prefs(appConfig).getBoolean(noticeStyle, true)
        set(value) = SpStore.prefs(appConfig).putBoolean(noticeStyle, value)


}
