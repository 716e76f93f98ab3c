// Stand-in for the WindMill ad SDK (com.windmill.sdk.interstitial.WMInterstitialAdRequest): placement id, user id and options of an interstitial load.
package com.windmill.sdk.interstitial;

import java.util.Map;

public class WMInterstitialAdRequest {
    final String placementId;

    public WMInterstitialAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }
}
