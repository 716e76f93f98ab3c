// Stand-in for the WindMill ad SDK (com.windmill.sdk.splash.WMSplashAdRequest): placement id, user id and options of a splash load.
package com.windmill.sdk.splash;

import java.util.Map;

public class WMSplashAdRequest {
    final String placementId;

    public WMSplashAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }
}
