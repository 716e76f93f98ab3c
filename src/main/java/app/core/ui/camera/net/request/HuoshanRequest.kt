package app.core.ui.camera.net.request

import app.config.ApiHosts
import app.ui.rx.CacheStore
import com.google.gson.JsonObject
import com.sc.camera.ybxj.app.LPMyApplication
import com.sc.camera.ybxj.net.RetrofitClientLP
import java.io.File

/**
 * The app's one Volcano ("Huoshan") visual API client; ImageSubmitter, CompressTask and PictureStyler hand on to
 * it. A request posts the cached zijie keys ("ak"/"sk", stored at start from the key service), the type, the
 * base64 image (and a second one, when given), the style, the age (-1 = none) and the extra text to
 * huoshan/process through the app's HTTP client, so the base-URL setting `app.api.baseUrl` applies.
 *
 * The callback gets: the result image as base64 text; for type 23 the `scores` object as JSON text; for the
 * video types 5 and 9 the path of the video, downloaded into the cache folder. Refused keys, an error answer, an
 * answer without its result and a failed connection all call error(). The work runs on its own thread.
 */
class HuoshanRequest {

    companion object {
        const val HOST = "https://visual.volcengineapi.com/"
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
        val api = RetrofitClientLP(ApiHosts.APP_API_TYPE).createService(HuoshanApi::class.java, ApiHosts.APP_API_TYPE)
        val body = mutableMapOf<String, Any>(
            "ak" to CacheStore.getString("ak"), "sk" to CacheStore.getString("sk"), "type" to type,
            "image" to (image ?: ""), "style" to (style ?: ""), "age" to age, "extra" to (extra ?: "")
        )
        if (!image2.isNullOrEmpty()) body["image2"] = image2
        val answer: JsonObject = api.process(body).execute().body() ?: return null
        if (answer.get("code")?.asInt != 0) return null
        return when (type) {
            23 -> answer.getAsJsonObject("scores")?.toString()
            5, 9 -> answer.get("video_url")?.asString?.let { download(api, it) }
            else -> answer.get("image")?.asString
        }
    }

    /** Saves the video at [url] as a cache file and gives its path, or null when it cannot be had. */
    private fun download(api: HuoshanApi, url: String): String? {
        val response = api.download(url).execute()
        val body = response.body() ?: return null
        val ext = url.substringAfterLast('/').substringAfterLast('.', "mp4")
        val file = File(LPMyApplication.getContext().cacheDir, "huoshan_${System.currentTimeMillis()}.$ext")
        body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.path
    }
}
