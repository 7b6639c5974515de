package com.velrilio.sdk.nativead;

import java.util.Map;

/** Stand-in for the mediation ad SDK's native (feed) ad request: placement, user and options. */
public class WMNativeAdRequest {

    private final String placementId;
    private final String userId;
    private final Map<String, Object> options;

    public WMNativeAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }

    public String getPlacementId() {
        return placementId;
    }

    public Map<String, Object> getOptions() {
        return options;
    }
}
