// Stand-in for the WindMill ad SDK (com.windmill.sdk.interstitial.WMInterstitialAdListener): interstitial ad callbacks.
package com.windmill.sdk.interstitial;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

public interface WMInterstitialAdListener {
    void onInterstitialAdLoadSuccess(String placementId);

    void onInterstitialAdPlayStart(AdInfo adInfo);

    void onInterstitialAdPlayEnd(AdInfo adInfo);

    void onInterstitialAdClicked(AdInfo adInfo);

    void onInterstitialAdClosed(AdInfo adInfo);

    void onInterstitialAdPlayError(WindMillError error, String placementId);

    void onInterstitialAdLoadError(WindMillError error, String placementId);
}
