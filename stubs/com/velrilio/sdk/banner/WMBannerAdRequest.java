package com.velrilio.sdk.banner;

import java.util.Map;

/** Stand-in for the mediation ad SDK's banner request: placement, user and options. */
public class WMBannerAdRequest {

    private final String placementId;
    private final String userId;
    private final Map<String, Object> options;

    public WMBannerAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }

    public String getPlacementId() {
        return placementId;
    }
}
