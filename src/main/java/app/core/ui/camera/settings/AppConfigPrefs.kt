package app.core.ui.camera.settings

import app.ui.rx.CacheStore

object AppConfigPrefs {
    /**
     * The name of the old per-file store; the four flags below are kept in CacheStore, so they share one store.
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
        get() = CacheStore.getBoolean(noticeShow, false)
        set(value) = CacheStore.putBoolean(noticeShow, value)

    /**
     * 协议
     */
    var agreementStatusFlag: Boolean
        get() = CacheStore.getBoolean(agreementStatus, false)
        set(value) = CacheStore.putBoolean(agreementStatus, value)

    /** Whether the user has agreed to the agreements (agreementStatusFlag). */
    fun isAgreed(): Boolean = agreementStatusFlag

    fun setAgreed(agreed: Boolean) {
        agreementStatusFlag = agreed
    }

    /** An agreement link click is reported once the user has agreed (agreementStatusFlag). */
    fun isAgreementReportEnabled(): Boolean = agreementStatusFlag

    /**
     * 首次启动
     */
    var isFirstAppFlag: Boolean
        get() = CacheStore.getBoolean(isFirstApp, true)
        set(value) = CacheStore.putBoolean(isFirstApp, value)


    /**
     * 通知栏样式
     */
    var noticeStyleFlag: Boolean
        get() = CacheStore.getBoolean(noticeStyle, true)
        set(value) = CacheStore.putBoolean(noticeStyle, value)


}
