package ad.track.sdk.core.util;

import java.util.UUID;

import app.ui.rx.CacheStore;

/**
 * Install facts sent with ad reports.
 */
public class AppInfo {
    private static final String UUID_KEY = "ad_track_uuid";
    private static final AppInfo INSTANCE = new AppInfo();

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    /**
     * A random id made on first use and kept in the app store, so it lasts as long as the install.
     */
    public synchronized String getUuid() {
        String uuid = CacheStore.getString(UUID_KEY);
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            CacheStore.putString(UUID_KEY, uuid);
        }
        return uuid;
    }

    /**
     * State of the WeChat open SDK. The app does not bundle it, so this is always 0.
     */
    public int getSdkStatus() {
        return 0;
    }
}
