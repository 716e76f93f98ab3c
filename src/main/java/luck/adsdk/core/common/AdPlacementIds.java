package luck.adsdk.core.common;

import com.androidx.core.CoreManager;

/**
 * WindMill placement ids. They are read from the config entries when this class is first used;
 * a slot without an entry has its key (see AdConfigManager.getCoreEntry).
 */
public class AdPlacementIds {
    public static final String splashId = placementId(CoreManager.LUCK_SPLASH);

    private static String placementId(String key) {
        return AdConfigManager.getInstance().getCoreEntry(key).getPositionId();
    }
}
