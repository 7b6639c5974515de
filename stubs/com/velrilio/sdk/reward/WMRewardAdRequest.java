package com.velrilio.sdk.reward;

import java.util.Map;

/** Stand-in for the mediation ad SDK's rewarded video request: placement, user and options. */
public class WMRewardAdRequest {

    private final String placementId;
    private final String userId;
    private final Map<String, Object> options;

    public WMRewardAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }

    public String getPlacementId() {
        return placementId;
    }
}
