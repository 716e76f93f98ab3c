package luck.adsdk.core.common;

import com.androidx.core.CoreManager;
import com.androidx.core.entry.CoreEntry;

/**
 * WindMill placement ids. They are read from the config entries when this class is first used;
 * a slot without an entry falls back to its key.
 */
public class AdPlacementIds {
    public static final String splashId = placementId(CoreManager.LUCK_SPLASH);

    private static String placementId(String key) {
        CoreEntry entry = AdConfigManager.getInstance().getCoreEntry(key);
        return entry != null ? entry.getPositionId() : CoreManager.decode(key);
    }
}
