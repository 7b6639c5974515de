package com.velrilio.sdk.models;

/** Stand-in for the mediation ad SDK's description of a shown ad. */
public class AdInfo {

    private final String placementId;

    public AdInfo(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    @Override
    public String toString() {
        return "AdInfo{" + placementId + "}";
    }
}
