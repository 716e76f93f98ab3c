// Stand-in for the ad/config SDK (com.androidx.core.CoreManager): no server; switches come from system properties, ads OFF by default.
package com.androidx.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidx.core.entry.CoreEntry;
import com.androidx.core.listener.NetCallBack;

/**
 * Settings (Java system properties, read on every call so tests can change them):
 * <ul>
 *   <li>{@code standin.ads} (boolean, default false): ads shown or not. Drives getCoreAllIsShow, isCoreTagApp,
 *   isCoreMarker and findCoreEntryByPositionId (null while off); the com.windmill.sdk stand-in reads it too.</li>
 *   <li>{@code standin.ads.luckSource} (int, default 0): getCoreAppLuckSource.</li>
 * </ul>
 * decode() decodes nothing: it returns its argument unchanged.
 */
public final class CoreManager {
    private static final String TAG = "CoreManager";

    public static final String LUCK_SPLASH = "LUCK_SPLASH";
    public static final String LUCK_NATIVE = "LUCK_NATIVE";
    public static final String LUCK_FULLVIDEO = "LUCK_FULLVIDEO";
    public static final String LUCK_DEFAULT_REWARDVIDEO = "LUCK_DEFAULT_REWARDVIDEO";
    public static final String LUCK_REWARDVIDEO = "LUCK_REWARDVIDEO";
    public static final String LUCK_INTERSTITIAL = "LUCK_INTERSTITIAL";
    public static final String LUCK_NATIVE_RENDER = "LUCK_NATIVE_RENDER";

    private CoreManager() {
    }

    public static boolean getCoreAllIsShow() {
        return Boolean.getBoolean("standin.ads");
    }

    public static boolean isCoreTagApp() {
        return Boolean.getBoolean("standin.ads");
    }

    public static boolean isCoreMarker() {
        return Boolean.getBoolean("standin.ads");
    }

    public static int getCoreAppLuckSource() {
        return Integer.getInteger("standin.ads.luckSource", 0);
    }

    @NonNull
    public static String decode(@NonNull String value) {
        return value;
    }

    @Nullable
    public static CoreEntry findCoreEntryByPositionId(@NonNull String positionId) {
        return getCoreAllIsShow() ? new CoreEntry(positionId, positionId) : null;
    }

    /** Answers like a finished config request: finish() runs on the main thread. */
    public static void requestAllConfig(@NonNull final NetCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(callBack::finish);
    }

    public static void deviceCoreActive() {
        Log.i(TAG, "deviceCoreActive");
    }

    public static void reportCoreAgreementClick() {
        Log.i(TAG, "reportCoreAgreementClick");
    }
}
