/*
 * Declares the Retrofit service whose suspend functions each issue one POST and return the decoded
 * response body. App endpoints (agreement config, phone and tourist login, SMS codes, update
 * config, feedback) use paths relative to the client's base URL and wrap their data in
 * CommonResultLP. The image-process calls send form fields and return LPComicBean directly.
 * getAccessToken and translateImage use absolute URLs, which take the place of the base URL for
 * those two calls only.
 */
package app.config

import app.ui.rx.CacheStore
import com.sc.camera.ybxj.model.AstroFortuneBean
import com.sc.camera.ybxj.model.LMTokenResponse
import com.sc.camera.ybxj.model.LPAgreementConfig
import com.sc.camera.ybxj.model.LPComicBean
import com.sc.camera.ybxj.model.LPFeedback
import com.sc.camera.ybxj.model.LPUpdateBean
import com.sc.camera.ybxj.model.LPUpdateRequest
import com.sc.camera.ybxj.model.TranslationResponse
import com.sc.camera.ybxj.model.ZYTokenBean
import com.sc.camera.ybxj.net.CommonResultLP

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

interface AppApi {
    /**
     * Sends no parameters or body and returns the config entries as a list inside the wrapper.
     */
    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getAgreementConfig(): CommonResultLP<MutableList<LPAgreementConfig>>

    /**
     * Keeps Kotlin from putting wildcard generic types into the Java signature that Retrofit reads
     * by reflection. Each map entry is sent as a request header, and the phone number and code go
     * in the query string.
     */
    @JvmSuppressWildcards
    @POST("ntyyap/agmbrv/user/phoneLoginAccount.json")
    suspend fun loginByPhone(
        @Query("phoneNumber") phoneNumber: String,
        @Query("code") code: String,
        @HeaderMap body: Map<String, Any>
    ): CommonResultLP<ZYTokenBean?>

    /**
     * The map is serialised as the request body by the configured converter, and the IMEI travels
     * separately in the reqimei header.
     */
    @POST("ntyyap/agmbrv/user/touristsRegisterOrGetInfo.json")
    suspend fun registerTourist(
        @Body body: MutableMap<String, Any>,
        @Header("reqimei") imei: String
    ): CommonResultLP<ZYTokenBean?>


    /**
     * As with loginByPhone, the map entries become headers, while the phone number and origin tag
     * are query parameters.
     */
    @JvmSuppressWildcards
    @POST("ntyyap/agmbrv/user/sendAuthSms.json")
    suspend fun sendAuthSms(
        @HeaderMap body: Map<String, Any>,
        @Query("phoneNumber") phoneNumber: String,
        @Query("from") from: String
    ): CommonResultLP<Any?>

    /**
     * 版本更新
     * @param request LPUpdateRequest
     */
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun getConfigInfoList(@Body request: LPUpdateRequest): CommonResultLP<LPUpdateBean?>

    /**
     * 意见反馈
     * @param feedback LPFeedback
     */
    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun addFeedback(@Body feedback: LPFeedback): CommonResultLP<String?>

    // 卡通化API
    @POST("rest/2.0/image-process/v1/selfie_anime")
    @FormUrlEncoded
    suspend fun selfieAnime(@FieldMap body: MutableMap<String, Any>): LPComicBean?

    // 去雾API
    @POST("rest/2.0/image-process/v1/dehaze")
    @FormUrlEncoded
    suspend fun dehaze(@FieldMap body: MutableMap<String, Any>): LPComicBean?

    // 图片增强API
    @POST("rest/2.0/image-process/v1/contrast_enhance")
    @FormUrlEncoded
    suspend fun enhanceContrast(@FieldMap body: MutableMap<String, Any>): LPComicBean?

    // 图像风格转换API
    @POST("rest/2.0/image-process/v1/style_trans")
    @FormUrlEncoded
    suspend fun transferStyle(@FieldMap body: MutableMap<String, Any>): LPComicBean?

    // 图像上色API
    @POST("rest/2.0/image-process/v1/colourize")
    @FormUrlEncoded
    suspend fun colourize(@FieldMap body: MutableMap<String, Any>): LPComicBean?

    // 图像质量增强API
    @POST("rest/2.0/image-process/v1/image_quality_enhance")
    @FormUrlEncoded
    suspend fun enhanceImageQuality(@FieldMap body: MutableMap<String, Any>): LPComicBean

    // 图像校正API
    @POST("rest/2.0/image-process/v1/stretch_restore")
    @FormUrlEncoded
    suspend fun restoreStretch(@FieldMap body: MutableMap<String, Any>): LPComicBean

    /**
     * grant_type is fixed in the URL, and Retrofit appends client_id and client_secret to it. The
     * defaults are read from CacheStore on every call that omits them, so updated stored values
     * take effect without rebuilding the client.
     */
    @POST("https://aip.baidubce.com/oauth/2.0/token?grant_type=client_credentials")
    suspend fun getAccessToken(
        // the baidu keys the key service gave (SplashActivityZs stores them)
        @Query("client_id") clientId: String = CacheStore.getString("bd_ak"),
        @Query("client_secret") clientSecret: String = CacheStore.getString("bd_sk")
    ): LMTokenResponse

    /**
     * Values may be typed as nullable, but Retrofit rejects a null value in a FieldMap, so callers
     * should put only non-null entries.
     */
    @JvmSuppressWildcards
    @POST("astro/fortune")
    @FormUrlEncoded
    suspend fun getAstroFortune(@FieldMap body: Map<String, Any?>): AstroFortuneBean

    /**
     * The multipart body holds one part per PartMap key, named after that key, plus the image
     * part, which carries its own name. The token is sent as the access_token query parameter.
     */
    @JvmSuppressWildcards
    @POST("https://aip.baidubce.com/file/2.0/mt/pictrans/v1")
    @Multipart
    suspend fun translateImage(
        @Query("access_token") accessToken: String,
        @PartMap parts: HashMap<String, RequestBody>,
        @Part image: MultipartBody.Part
    ): CommonResultLP<TranslationResponse>

}
