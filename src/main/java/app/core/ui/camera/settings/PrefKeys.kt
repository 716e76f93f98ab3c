/*
 * Holds the string key names for stored agreement, notification, login and token values, so every
 * caller spells each key the same way.
 */
package app.core.ui.camera.settings

object PrefKeys {
    // 服务用户协议 Key
    const val userAgreement = "user_agreement"

    // SDK 列表协议 Key
    const val sdkListAgreement = "sdk_list_agreement"

    // 隐私权政策协议 Key
    const val privacyAgreement = "privacy_agreement"

    // 详细列表协议 Key
    const val detailedListAgreement = "detailed_list_agreement"

    const val ybxj = "ybxj"

    // 通知 Key
    const val notifa = "Notifa"


    /**
     * Keys for the login flag, login phone and both tokens are grouped here.
     */
    const val isLogin = "is_login"
    const val loginToken = "login_token"
    const val accessToken = "access_token"
    const val loginPhone = "login_phone"


    const val type = "type"
}
