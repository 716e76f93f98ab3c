/*
 * Adds the configured headers to each outgoing OkHttp request, then reads the whole response body
 * into a string, tries to parse it as JSON, and returns a copy of the response with that string as
 * a new body.
 */
package app.config;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderInterceptor implements Interceptor{

    public static String TAG = "okhttp";
    public Map<String, Object> headers = null;

    public HeaderInterceptor(Map<String, Object> headers) {
        this.headers = headers;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = RequestHelper.addHeaders(chain.request(), headers).build();
        Response response = chain.proceed(request);

        String content = "";
        if (response != null && response.body() != null) {
            // string() consumes the one-shot body stream, so the response has to be rebuilt with a
            // fresh body below.
            content = response.body().string();
            try {
                // The parsed object is discarded, and a non-JSON body only prints a stack trace
                // and is still returned.
                new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Response.Builder resBuilder = response.newBuilder();
        // The null media type leaves the new body without a content type of its own. A missing
        // body comes back as an empty string.
        return resBuilder.body(ResponseBody.create(null, content)).build();
    }
}
