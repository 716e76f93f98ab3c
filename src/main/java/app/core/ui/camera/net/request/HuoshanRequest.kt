package app.core.ui.camera.net.request

import app.config.ApiHosts
import app.ui.rx.CacheStore
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sc.camera.ybxj.app.LPMyApplication
import com.sc.camera.ybxj.net.BaseUrlInterceptor
import com.sc.camera.ybxj.net.RetrofitClientLP
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The app's one Volcano ("Huoshan") visual API client. A request posts one Action per type (see [ACTIONS]) to
 * visual.volcengineapi.com through the app's HTTP client, so the base-URL setting `app.api.baseUrl` applies. It is
 * signed with the cached zijie keys ("ak"/"sk", stored at start from the key service) by the service's HMAC-SHA256
 * signing; the secret itself is never sent. The style is the fourth argument, or the sixth when the fourth is empty.
 *
 * The callback gets: the result image as base64 text; for type 23 the answer's `data` (the score fields) as JSON
 * text; for the video types 5 and 9 the path of the video, downloaded into the cache folder. Refused keys, an error
 * answer, an answer without its result and a failed connection all call error(). The work runs on its own thread.
 */
class HuoshanRequest {

    companion object {
        const val HOST = "https://visual.volcengineapi.com/"
        private const val SIGNED = "content-type;host;x-date"
        private val ACTIONS = mapOf(1 to "JPCartoon", 2 to "ConvertPhoto", 3 to "FacePretty", 4 to "AllAgeGeneration",
            5 to "ImageAnimation", 6 to "HumanSegment", 7 to "FaceSwap", 8 to "HairStyle", 9 to "DollyZoom",
            20 to "ImageStyleConversion", 21 to "EnhancePhoto", 22 to "PotraitEffect", 23 to "ImageScoreV2")
    }

    fun request(
        type: Int, image: String?, image2: String?, style: String?, age: Int, extra: String?,
        callback: UploadCallback
    ) {
        Thread {
            val result = try {
                process(type, image, image2, style, age, extra)
            } catch (e: Exception) {
                null
            }
            if (result == null) callback.error() else callback.onSuccess(result)
        }.start()
    }

    private fun process(type: Int, image: String?, image2: String?, style: String?, age: Int, extra: String?): String? {
        val action = ACTIONS[type] ?: return null
        val styleName = if (style.isNullOrEmpty()) extra ?: "" else style
        // AllAgeGeneration and ImageScoreV2 (version 2022-08-31) take JSON; the others a form with image_base64.
        val json = type == 4 || type == 23
        val version = if (json) "2022-08-31" else "2020-08-26"
        val contentType = if (json) "application/json" else "application/x-www-form-urlencoded"
        val body = if (json) {
            val fields = JsonObject()
            fields.addProperty("req_key", if (type == 4) "all_age_generation" else "lens_vida_single_pic")
            fields.add("binary_data_base64", JsonArray().apply { add(image ?: "") })
            if (type == 4) fields.addProperty("target_age", age)
            fields.toString()
        } else {
            val fields = linkedMapOf("image_base64" to (image ?: ""))
            when (type) {
                1 -> fields["cartoon_type"] = styleName
                6 -> fields["return_foreground_image"] = "1"
                7 -> fields += listOf("template_base64" to (image2 ?: ""), "action_id" to "faceswap")
                8 -> fields["hair_type"] = styleName
                20, 22 -> fields["type"] = styleName
            }
            fields.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        }.toByteArray()
        val api = RetrofitClientLP(ApiHosts.APP_API_TYPE).createService(HuoshanApi::class.java, ApiHosts.APP_API_TYPE)
        val answer = api.process(action, version, sign(action, version, contentType, body),
            body.toRequestBody(contentType.toMediaType())).execute().body() ?: return null
        if (answer.get("code")?.asInt != 10000) return null
        val data = answer.getAsJsonObject("data") ?: return null
        return when (type) {
            23 -> data.toString()
            5, 9 -> data.get("video")?.asString?.let { download(it) }
            4 -> data.getAsJsonArray("binary_data_base64")?.get(0)?.asString
            6 -> data.get("foreground_image")?.asString
            else -> data.get("image")?.asString
        }
    }

    /** Host, X-Date and Authorization headers for the service's HMAC-SHA256 signing (region cn-north-1, service cv). */
    private fun sign(action: String, version: String, contentType: String, body: ByteArray): Map<String, String> {
        val date = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        val scope = date.substring(0, 8) + "/cn-north-1/cv/request"
        val host = HOST.toHttpUrl().host
        val canonical = "POST\n/\nAction=$action&Version=$version\ncontent-type:$contentType\nhost:$host\n" +
            "x-date:$date\n\n$SIGNED\n${hex(sha256(body))}"
        var key = CacheStore.getString("sk").toByteArray()
        // kDate, kRegion, kService, then the signing key from "request"
        for (part in scope.split('/')) key = hmac(key, part)
        val signature = hex(hmac(key, "HMAC-SHA256\n$date\n$scope\n${hex(sha256(canonical.toByteArray()))}"))
        return mapOf("Host" to host, "X-Date" to date, "Authorization" to "HMAC-SHA256 Credential=" +
            "${CacheStore.getString("ak")}/$scope, SignedHeaders=$SIGNED, Signature=$signature")
    }

    private fun hmac(key: ByteArray, text: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(text.toByteArray())

    private fun sha256(data: ByteArray) = MessageDigest.getInstance("SHA-256").digest(data)

    private fun hex(data: ByteArray) = data.joinToString("") { "%02x".format(it) }

    /**
     * Saves the video at [url] as a cache file and gives its path, or null when it cannot be had. A plain client
     * (only the base-URL setting) fetches it: the app client's interceptors rebuild every answer as text.
     */
    private fun download(url: String): String? {
        val client = OkHttpClient.Builder().addInterceptor(BaseUrlInterceptor()).build()
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body?.takeIf { response.isSuccessful } ?: return null
            val ext = url.substringAfterLast('/').substringAfterLast('.', "mp4")
            val file = File(LPMyApplication.getContext().cacheDir, "huoshan_${System.currentTimeMillis()}.$ext")
            body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            return file.path
        }
    }
}
