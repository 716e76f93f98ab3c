// Stand-in for the WindMill ad SDK (com.windmill.sdk.natives.WMNativeAdRequest): placement id, user id, ad count and options of a native load.
package com.windmill.sdk.natives;

import java.util.Map;

public class WMNativeAdRequest {
    final String placementId;

    public WMNativeAdRequest(String placementId, String userId, int adCount, Map<String, Object> options) {
        this.placementId = placementId;
    }
}
