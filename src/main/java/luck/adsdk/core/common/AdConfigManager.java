package luck.adsdk.core.common;

import com.androidx.core.CoreManager;
import com.androidx.core.entry.CoreEntry;

/**
 * Ad slot settings for the WindMill preloaders, read from CoreManager's config entries.
 */
public class AdConfigManager {
    private static final AdConfigManager INSTANCE = new AdConfigManager();

    // Set once a preload has been started
    private volatile boolean preloaded;

    public static AdConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * The entry for a slot key (one of the CoreManager.LUCK_* names). While ads are off or the slot
     * is not configured it is an entry named by the key, so failure reports still have a slot.
     */
    public CoreEntry getCoreEntry(String key) {
        CoreEntry entry = CoreManager.findCoreEntryByPositionId(CoreManager.decode(key));
        return entry != null ? entry : new CoreEntry(CoreManager.decode(key), CoreManager.decode(key));
    }

    /**
     * Records that a preload was started.
     */
    public void markPreload() {
        preloaded = true;
    }
}
