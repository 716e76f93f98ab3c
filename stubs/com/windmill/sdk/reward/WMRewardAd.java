// Stand-in for the WindMill ad SDK (com.windmill.sdk.reward.WMRewardAd): loads succeed only with standin.ads on; results on the main thread.
package com.windmill.sdk.reward;

import android.app.Activity;

import com.windmill.sdk.StandInAds;

public class WMRewardAd {
    private final WMRewardAdRequest request;
    private WMRewardAdListener listener;
    private boolean ready;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        this.request = request;
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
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
                    listener.onVideoAdLoadSuccess(request.placementId);
                }
            } else if (listener != null) {
                listener.onVideoAdLoadError(StandInAds.noFill(), request.placementId);
            }
        });
    }
}
