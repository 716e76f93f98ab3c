package app.core.ui.camera.net.request

import com.google.gson.JsonObject
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

/** The Volcano ("Huoshan") visual API: one signed call per Action (see [HuoshanRequest]). */
interface HuoshanApi {
    @POST(HuoshanRequest.HOST)
    fun process(
        @Query("Action") action: String, @Query("Version") version: String,
        @HeaderMap headers: Map<String, String>, @Body body: RequestBody
    ): Call<JsonObject>
}
