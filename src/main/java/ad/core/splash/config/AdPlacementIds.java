package ad.core.splash.config;

public class AdPlacementIds {
    // The splash placement, the same id the WindMill loader requests and caches under
    public static final String SPLASH = luck.adsdk.core.common.AdPlacementIds.splashId;
}
