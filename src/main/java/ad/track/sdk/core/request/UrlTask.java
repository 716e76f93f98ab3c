/*
 * Holds the URL and listener that RequestSender.sendUrl reads; both are fixed when built, and a
 * null listener lets results pass unheard.
 */
package ad.track.sdk.core.request;

import ad.track.sdk.core.net.RequestSender;

/**
 * A monitoring URL to fire, with an optional listener.
 */
public class UrlTask {
    private final String url;
    private final RequestSender.SendListener listener;

    public UrlTask(String url, RequestSender.SendListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public RequestSender.SendListener getListener() {
        return listener;
    }
}
