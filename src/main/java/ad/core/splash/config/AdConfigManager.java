package ad.core.splash.config;

import com.androidx.core.entry.CoreEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Splash settings: slot entries come from the same config as the WindMill loader's.
 */
public class AdConfigManager {
    private static final AdConfigManager INSTANCE = new AdConfigManager();

    // Latest shown eCPM per ad type
    private final Map<Integer, String> ecpms = new HashMap<>();
    // 1 chains the next splash load after one is shown; nothing sets it yet, so it stays 0
    private int showMode;

    public static AdConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * The entry for a slot key (one of the CoreManager.LUCK_* names).
     */
    public CoreEntry getPositionConfig(String key) {
        return luck.adsdk.core.common.AdConfigManager.getInstance().getCoreEntry(key);
    }

    public synchronized void updateEcpm(int type, String ecpm) {
        ecpms.put(type, ecpm);
    }

    public int getShowMode() {
        return showMode;
    }
}
