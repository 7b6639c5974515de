package com.velrilio.sdk.interstitial;

import java.util.Map;

/** Stand-in for the mediation ad SDK's interstitial request: placement, user and options. */
public class WMInterstitialAdRequest {

    private final String placementId;
    private final String userId;
    private final Map<String, Object> options;

    public WMInterstitialAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }

    public String getPlacementId() {
        return placementId;
    }
}
