/*
 * Copies a request into a builder, sets every entry of a header map on it and keeps the original
 * method and body.
 */
package app.config;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.util.Map;
import java.util.Objects;

import okhttp3.Request;

public class RequestHelper {
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static Request.Builder addHeaders(Request request, Map<String, Object> headers) {
        if (request == null) {
            return null;
        }
        Request.Builder builder = request.newBuilder();
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                // header() replaces any existing value of that name. A null map value makes
                // requireNonNull throw, and other values are sent via toString().
                builder.header(key, Objects.requireNonNull(headers.get(key)).toString());
            }
        }
        builder.method(request.method(), request.body());
        return builder;
    }
}
