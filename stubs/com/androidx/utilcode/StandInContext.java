// Stand-in plumbing for the util/ad SDK (no counterpart in the SDK): the application Context that CoreMmkvUtils and CoreStringUtils read.
package com.androidx.utilcode;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * The SDK's static helpers take no Context, so the stand-ins keep the application Context of the latest
 * CoreAppActivityUtil.addActivity, LuckManager.initLuckSDK / preLoad or LuckBuilder.Builder call (the latest wins,
 * so a new Application, as in each Robolectric test, replaces an older one once one of these runs).
 */
public final class StandInContext {
    private static volatile Context context;

    private StandInContext() {
    }

    public static void remember(@Nullable Context any) {
        if (any != null) {
            Context app = any.getApplicationContext();
            context = app != null ? app : any;
        }
    }

    @Nullable
    public static Context get() {
        return context;
    }
}
