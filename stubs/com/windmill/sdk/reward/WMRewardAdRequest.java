// Stand-in for the WindMill ad SDK (com.windmill.sdk.reward.WMRewardAdRequest): placement id, user id and options of a reward video load.
package com.windmill.sdk.reward;

import java.util.Map;

public class WMRewardAdRequest {
    final String placementId;

    public WMRewardAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }
}
