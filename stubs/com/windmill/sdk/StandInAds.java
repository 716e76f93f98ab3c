// Stand-in plumbing for the WindMill ad SDK (no counterpart in the SDK): the ads switch and main-thread delivery shared by the stand-in ad classes.
package com.windmill.sdk;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.RestrictTo;

/** Ads load only while the system property standin.ads is true (the switch CoreManager reads); otherwise loads fail "no fill". */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class StandInAds {
    private StandInAds() {
    }

    public static boolean enabled() {
        return Boolean.getBoolean("standin.ads");
    }

    public static WindMillError noFill() {
        return new WindMillError("no ad (stand-in: standin.ads is off)");
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
