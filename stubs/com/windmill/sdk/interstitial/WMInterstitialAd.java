// Stand-in for the WindMill ad SDK (com.windmill.sdk.interstitial.WMInterstitialAd): loads succeed only with standin.ads on; results on the main thread.
package com.windmill.sdk.interstitial;

import android.app.Activity;

import com.windmill.sdk.StandInAds;

public class WMInterstitialAd {
    private final WMInterstitialAdRequest request;
    private WMInterstitialAdListener listener;
    private boolean ready;

    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        this.request = request;
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Nothing is fetched here; the real SDK downloads the ad from its servers before reporting
     * success.
     */
    public void loadAd() {
        StandInAds.post(() -> {
            if (StandInAds.enabled()) {
                ready = true;
                if (listener != null) {
                    listener.onInterstitialAdLoadSuccess(request.placementId);
                }
            } else if (listener != null) {
                listener.onInterstitialAdLoadError(StandInAds.noFill(), request.placementId);
            }
        });
    }
}
