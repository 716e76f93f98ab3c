package app.core.ui.camera.net.request

import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

/** The Volcano ("Huoshan") visual API: one processing call, and the download of a result video. */
interface HuoshanApi {
    @POST(HuoshanRequest.HOST + "huoshan/process")
    fun process(@Body body: Map<String, @JvmSuppressWildcards Any>): Call<JsonObject>

    @Streaming
    @GET
    fun download(@Url url: String): Call<ResponseBody>
}
