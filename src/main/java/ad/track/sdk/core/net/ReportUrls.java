package ad.track.sdk.core.net;

/**
 * Report endpoints. They live on the server named by the base-URL setting (system property
 * app.api.baseUrl); without it there is no endpoint (null) and nothing is reported.
 */
public class ReportUrls {
    static final String BASE_URL_PROPERTY = "app.api.baseUrl";

    public static String getExposeUrl() {
        return url("track/expose");
    }

    public static String getStartUrl() {
        return url("track/start");
    }

    public static String getClickUrl() {
        return url("track/click");
    }

    /**
     * Events sent without an endpoint of their own.
     */
    public static String getEventUrl() {
        return url("track/event");
    }

    private static String url(String path) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            return null;
        }
        return base.endsWith("/") ? base + path : base + "/" + path;
    }
}
