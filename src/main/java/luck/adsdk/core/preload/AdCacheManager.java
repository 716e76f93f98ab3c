package luck.adsdk.core.preload;

import java.util.HashMap;
import java.util.Map;

import ad.splash.view.SigSplashListener;

/**
 * Preloaded ad objects by placement id. Putting null clears a placement.
 */
public class AdCacheManager {
    private static final AdCacheManager INSTANCE = new AdCacheManager();

    private final Map<String, Object> ads = new HashMap<>();
    private SigSplashListener splashListener;

    public static AdCacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void putAd(String placementId, Object ad) {
        if (ad == null) {
            ads.remove(placementId);
        } else {
            ads.put(placementId, ad);
        }
    }

    /**
     * Keeps the listener of the splash load in progress, so it lives as long as the load.
     */
    public synchronized void setSplashListener(SigSplashListener listener) {
        splashListener = listener;
    }
}
