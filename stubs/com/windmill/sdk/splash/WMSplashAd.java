// Stand-in for the WindMill ad SDK (com.windmill.sdk.splash.WMSplashAd): loads succeed only with standin.ads on; results on the main thread.
package com.windmill.sdk.splash;

import android.app.Activity;

import com.windmill.sdk.StandInAds;

public class WMSplashAd {
    private final WMSplashAdRequest request;
    private final WMSplashAdListener listener;
    private boolean ready;

    public WMSplashAd(Activity activity, WMSplashAdRequest request, WMSplashAdListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAdOnly() {
        StandInAds.post(() -> {
            if (StandInAds.enabled()) {
                ready = true;
                listener.onSplashAdSuccessLoad(request.placementId);
            } else {
                listener.onSplashAdFailToLoad(StandInAds.noFill(), request.placementId);
            }
        });
    }
}
