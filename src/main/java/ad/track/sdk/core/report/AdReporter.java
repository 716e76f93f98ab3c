/*
 * Builds ad report payloads and posts them through RequestSender, then sends each tracker URL
 * carried by the report object through sendUrls. Each report method starts from the map returned
 * by report.b(), adds keys for its own call, and sends it with a listener that only writes debug
 * logs. The exception is reportClick, whose listener parses the response and passes its dl_url to
 * a caller callback. Any Throwable raised while building or sending a payload is caught and passed
 * to ErrorLogger. As a result, none of the report methods throws to its caller.
 */
package ad.track.sdk.core.report;

import android.util.Log;

import androidx.annotation.NonNull;

import com.ipd.dsp.Dsp;
import com.ipd.dsp.internal.d1.d;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import ad.track.sdk.core.net.RequestSender;
import ad.track.sdk.core.request.ReportRequest;
import ad.track.sdk.core.request.UrlTask;
import ad.track.sdk.core.util.AppInfo;
import ad.track.sdk.core.util.ErrorLogger;
import ad.track.sdk.core.net.ReportUrls;

/**
 * 数据上报接口
 */
public class AdReporter {
    /**
     * Event names whose string values are identical to the constant names.
     */
    public static final String EVENT_LOAD = "EVENT_LOAD";
    public static final String EVENT_OTHER = "EVENT_OTHER";
    public static final String EVENT_CLOSE = "EVENT_CLOSE";
    public static final String EVENT_CLICK = "EVENT_CLICK";
    public static final String EVENT_ERROR = "EVENT_ERROR";
    public static final String EVENT_START = "EVENT_START";
    public static final String EVENT_FINISH = "EVENT_FINISH";
    public static final String EVENT_COMPLETED = "EVENT_COMPLETED";
    public static final String EVENT_INSTALL_SUCCESS = "EVENT_INSTALL_SUCCESS";
    public static final String EVENT_INSTALL_FAIL = "EVENT_INSTALL_FAIL";
    public static final String EVENT_DOWNLOAD_FAIL = "EVENT_DOWNLOAD_FAIL";
    public static final String EVENT_PAGE_OPEN = "EVENT_PAGE_OPEN";
    public static final String EVENT_PAGE_OPEN_FAIL = "EVENT_PAGE_OPEN_FAIL";
    public static final String EVENT_PAGE_CLOSE = "EVENT_PAGE_CLOSE";

    // 视频广告开始
    public static final String START = "start";
    /**
     * Lower-case keys for video playback progress and player actions, from start through
     * fullscreen.
     */
    public static final String FIRST_QUARTILE = "first_quartile";
    public static final String MID_POINT = "mid_point";
    public static final String THIRD_QUARTILE = "third_quartile";
    public static final String COMPLETE = "complete";
    public static final String PAUSE = "pause";
    public static final String CLOSE_LINEAR = "close_linear";
    public static final String RESUME = "resume";
    public static final String SKIP = "skip";
    public static final String MUTE = "mute";
    public static final String UNMUTE = "unmute";
    public static final String FULLSCREEN = "fullscreen";
    // 视频广告结束

    // 应用分发开始
    public static final String DL_START = "dl_start";
    public static final String DL_SUCC = "dl_succ";
    public static final String INST_START = "inst_start";
    public static final String DPL_SUCC = "dpl_succ";
    // 应用分发结束

    public static final String ON_VISIBLE = "onVisible";

    /**
     * Adds event and message to the report map and posts it through the ReportRequest constructor
     * that takes no URL. Unlike the other report methods, it adds no uuid and fires no tracker
     * URLs.
     */
    public static void reportEvent(d report, String event, String errorMsg) {
        try {
            Map<String, Object> data = report.b();
            data.put("event", event);
            data.put("message", errorMsg);
            // A fresh random id per call ties this start log line to the posted or failed line
            // that the listener writes later. This matters because several reports may be in
            // flight at once.
            final String traceId = UUID.randomUUID().toString();
            if (Dsp.isDebugLogEnable()) {
                Log.i("Log", "[" + traceId + "] " + event);
            }
            // The listener only logs, and only when debug logging is on; nothing here retries a
            // failed post.
            RequestSender.send(new ReportRequest(data, new RequestSender.SendListener() {
                @Override
                public void onSuccess(String response) {
                    if (Dsp.isDebugLogEnable()) {
                        Log.i("Log", "[" + traceId + "] posted");
                    }
                }

                @Override
                public void onFailure(int httpCode, String msg, Throwable e) {
                    if (Dsp.isDebugLogEnable()) {
                        Log.e("Log", "[" + traceId + "] " + httpCode + "-" + msg, e);
                    }
                }
            }));
        } catch (Throwable e) {
            // Any Throwable, including the one raised when report is null and b() is called, ends
            // up here instead of reaching the caller.
            ErrorLogger.log(e);
        }
    }

    /**
     * Sends the exposure payload, with the price in cents under trans_price, to two endpoints, the
     * expose URL and then the start URL. After that it fires every URL held in report.o.
     */
    public static void reportExpose(d report, int adPriceCent, String message) {
        try {
            Map<String, Object> data = report.b();
            data.put("uuid", AppInfo.getInstance().getUuid());
            data.put("wx_open_sdk_status", AppInfo.getInstance().getSdkStatus());
            data.put("message", message);
            data.put("trans_price", adPriceCent);
            final String traceId = UUID.randomUUID().toString();
            if (Dsp.isDebugLogEnable()) {
                Log.i("Log", "[" + traceId + "] expose");
            }
            // The same data map object and traceId serve both requests, so both posts log under
            // one id.
            RequestSender.send(new ReportRequest(ReportUrls.getExposeUrl(), data, new RequestSender.SendListener() {
                @Override
                public void onSuccess(String response) {
                    if (Dsp.isDebugLogEnable()) {
                        Log.i("Log", "[" + traceId + "] posted");
                    }
                }

                @Override
                public void onFailure(int httpCode, String msg, Throwable e) {
                    if (Dsp.isDebugLogEnable()) {
                        Log.e("Log", "[" + traceId + "] " + httpCode + "-" + msg, e);
                    }
                }
            }));
            // Second post of the identical payload, this time to the start URL.
            RequestSender.send(new ReportRequest(ReportUrls.getStartUrl(), data, new RequestSender.SendListener() {
                @Override
                public void onSuccess(String response) {
                    if (Dsp.isDebugLogEnable()) {
                        Log.i("Log", "[" + traceId + "] posted");
                    }
                }

                @Override
                public void onFailure(int httpCode, String msg, Throwable e) {
                    if (Dsp.isDebugLogEnable()) {
                        Log.e("Log", "[" + traceId + "] " + httpCode + "-" + msg, e);
                    }
                }
            }));
        } catch (Throwable e) {
            // Unlike the other methods, this catch lets execution continue to the tracker step
            // below.
            ErrorLogger.log(e);
        }
        // 上报各监测
        if (report != null) {
            // Runs after the try block, so tracker URLs still fire even if building or posting the
            // payload failed. The null checks skip them when report, or its o array, is absent or
            // empty.
            if (report.o != null && report.o.length > 0) {
                sendUrls(report.o);
            }
        }
    }

    /**
     * Works like reportExpose, but posts once to the caller-given url without a price, then fires
     * report.o.
     */
    public static void reportToUrl(d report, String url, String message) {
        try {
            Map<String, Object> data = report.b();
            data.put("uuid", AppInfo.getInstance().getUuid());
            data.put("wx_open_sdk_status", AppInfo.getInstance().getSdkStatus());
            data.put("message", message);

            // The message text doubles as the debug log label for this post.
            final String traceId = UUID.randomUUID().toString();
            if (Dsp.isDebugLogEnable()) {
                Log.i("Log", "[" + traceId + "] " + message);
            }
            RequestSender.send(new ReportRequest(url, data, new RequestSender.SendListener() {
                @Override
                public void onSuccess(String response) {
                    if (Dsp.isDebugLogEnable()) {
                        Log.i("Log", "[" + traceId + "] posted");
                    }
                }

                @Override
                public void onFailure(int httpCode, String msg, Throwable e) {
                    if (Dsp.isDebugLogEnable()) {
                        Log.e("Log", "[" + traceId + "] " + httpCode + "-" + msg, e);
                    }
                }
            }));
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        // 上报各监测
        if (report != null && report.o != null && report.o.length > 0) {
            sendUrls(report.o);
        }
    }

    /**
     * Receives a result from an asynchronous report. It is called from RequestSender's success
     * listener; reportClick uses it with String.
     */
    public interface Callback<T> {
        void onResult(T result);
    }

    /**
     * Posts the click payload to the click URL, hands the response's dl_url to the callback, then
     * fires the URLs in report.p.
     */
    public static void reportClick(d report, String message,
                                   Map<String, Object> params, int adPriceCent,
                                   final Callback<String> callback) {
        try {
            final Map<String, Object> data = report.b();
            data.put("uuid", AppInfo.getInstance().getUuid());
            data.put("message", message);
            // One clock read feeds both timestamps. For example, 1700000000123 ms gives report_ts
            // 1700000000 seconds by integer division, and report_ms 1700000000123.
            long currentTimeMillis = System.currentTimeMillis();
            data.put("report_ts", (currentTimeMillis / 1000));
            //毫秒时间戳
            data.put("report_ms", currentTimeMillis);
            // Caller params are added after uuid, message and the timestamps, so a same-named key
            // in params replaces them.
            if (params != null) {
                data.putAll(params);
            }
            // Put after params so that adPriceCent always wins over any trans_price key in params.
            data.put("trans_price", adPriceCent);
            final String traceId = UUID.randomUUID().toString();
            if (Dsp.isDebugLogEnable()) {
                Log.i("Log", "[" + traceId + "] click");
            }
            RequestSender.send(new ReportRequest(ReportUrls.getClickUrl(), data, new RequestSender.SendListener() {
                @Override
                public void onSuccess(String response) {
                    if (Dsp.isDebugLogEnable()) {
                        Log.i("Log", "[" + traceId + "] posted");
                    }
                    try {
                        // The callback runs only when the post succeeds and the response parses as
                        // a JSON object. A failed post or a non-JSON body leaves it uncalled.
                        JSONObject recvJson = new JSONObject(response);
                        if (callback != null) {
                            callback.onResult(recvJson.optString("dl_url"));
                        }
                    } catch (JSONException e) {
                        // This line logs even when debug logging is off, unlike the listener's
                        // other lines.
                        Log.d("Log", "parse json error");
                    }
                }

                @Override
                public void onFailure(int httpCode, String msg, Throwable e) {
                    if (Dsp.isDebugLogEnable()) {
                        Log.e("Log", "[" + traceId + "] " + httpCode + "-" + msg, e);
                    }
                }
            }));
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        // 上报各监测
        if (report != null && report.p != null && report.p.length > 0) {
            // Click trackers come from report.p, while the expose and URL reports use report.o.
            sendUrls(report.p);
        }
    }

    /**
     * Passes the same string as both the event name and the message.
     */
    public static void reportMessage(d report, String message) {
        reportEvent(report, message, message);
    }

    /**
     * Each URL is sent on its own, so one that throws is logged and the loop moves on to the next.
     * A null array would throw before the loop starts; the report methods check for null and empty
     * arrays before calling.
     */
    public static void sendUrls(@NonNull String[] urls) {
        for (String url : urls) {
            try {
                RequestSender.sendUrl(new UrlTask(url, null));
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }
    }
}
