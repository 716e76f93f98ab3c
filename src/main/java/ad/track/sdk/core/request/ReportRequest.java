package ad.track.sdk.core.request;

import java.util.Map;

import ad.track.sdk.core.net.ReportUrls;
import ad.track.sdk.core.net.RequestSender;

/**
 * One report: the data posted as JSON, where to and who hears the answer.
 */
public class ReportRequest {
    private final String url;
    private final Map<String, Object> data;
    private final RequestSender.SendListener listener;

    /**
     * An event report, sent to the event endpoint.
     */
    public ReportRequest(Map<String, Object> data, RequestSender.SendListener listener) {
        this(ReportUrls.getEventUrl(), data, listener);
    }

    public ReportRequest(String url, Map<String, Object> data, RequestSender.SendListener listener) {
        this.url = url;
        this.data = data;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public RequestSender.SendListener getListener() {
        return listener;
    }
}
