/*
 * Turns reports into asynchronous OkHttp calls. send() posts the data map as JSON and sendUrl()
 * issues a GET; both go through builder(), which returns null for an unusable URL so nothing is
 * queued. enqueue() runs every call on one shared client, built lazily under a lock. Builder
 * failures reach the listener at once, on the caller's thread; network outcomes arrive later, on
 * OkHttp's callback threads.
 */
package ad.track.sdk.core.net;

import com.sc.camera.ybxj.net.BaseUrlInterceptor;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import ad.track.sdk.core.request.ReportRequest;
import ad.track.sdk.core.request.UrlTask;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends ad reports with OkHttp, using the app client's timeouts and base-URL setting. A missing or
 * bad URL sends nothing; the listener then gets a failure with code 0.
 */
public class RequestSender {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Written and read only inside the synchronized client(), then shared by every later call.
     */
    private static OkHttpClient client;

    public interface SendListener {
        void onSuccess(String response);

        void onFailure(int httpCode, String msg, Throwable e);
    }

    /**
     * Posts the request's data as a JSON object.
     */
    public static void send(ReportRequest request) {
        String body = new JSONObject(request.getData()).toString();
        Request.Builder builder = builder(request.getUrl(), request.getListener());
        if (builder != null) {
            enqueue(builder.post(RequestBody.create(body, JSON)).build(), request.getListener());
        }
    }

    /**
     * Fires a monitoring URL with a GET.
     */
    public static void sendUrl(UrlTask task) {
        Request.Builder builder = builder(task.getUrl(), task.getListener());
        if (builder != null) {
            enqueue(builder.get().build(), task.getListener());
        }
    }

    private static Request.Builder builder(String url, SendListener listener) {
        if (url == null || url.isEmpty()) {
            // fail() always returns null, so after the listener hears of it the caller gets null
            // and queues nothing.
            return fail(listener, "no url");
        }
        try {
            // OkHttp throws IllegalArgumentException for text without an http or https scheme, for
            // example "track/expose" alone; catching it keeps the throw from reaching send() or
            // sendUrl().
            return new Request.Builder().url(url);
        } catch (IllegalArgumentException e) {
            if (listener != null) {
                listener.onFailure(0, "bad url " + url, e);
            }
            return null;
        }
    }

    private static Request.Builder fail(SendListener listener, String msg) {
        if (listener != null) {
            listener.onFailure(0, msg, null);
        }
        return null;
    }

    private static void enqueue(Request request, final SendListener listener) {
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFailure(0, e.getMessage(), e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before close(), because string() cannot read a closed
                // body; a missing body becomes "". It is read even when no listener waits or the
                // status is an error.
                String text = response.body() != null ? response.body().string() : "";
                response.close();
                if (listener == null) {
                    return;
                }
                // Only codes 200 to 299 count as success; 404, for example, reaches onFailure with
                // 404 and the status message. Code 0 is left for failures with no HTTP answer.
                if (response.isSuccessful()) {
                    listener.onSuccess(text);
                } else {
                    listener.onFailure(response.code(), response.message(), null);
                }
            }
        });
    }

    /**
     * Synchronized so two threads calling at first use still build one client. BaseUrlInterceptor
     * is added alongside a 10 s connect timeout and 20 s read and write timeouts.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(new BaseUrlInterceptor())
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(20L, TimeUnit.SECONDS)
                    .writeTimeout(20L, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
