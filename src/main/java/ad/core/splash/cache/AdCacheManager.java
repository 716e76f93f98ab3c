package ad.core.splash.cache;

/**
 * The splash layer's view of the preload cache: the same store the WindMill loader fills.
 */
public class AdCacheManager {
    private static final AdCacheManager INSTANCE = new AdCacheManager();

    public static AdCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null clears the placement.
     */
    public void put(String placement, Object ad) {
        luck.adsdk.core.preload.AdCacheManager.getInstance().putAd(placement, ad);
    }
}
