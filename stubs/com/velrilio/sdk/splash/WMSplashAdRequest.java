package com.velrilio.sdk.splash;

import java.util.Map;

/**
 * Stand-in for the mediation ad SDK's splash request: placement, user and options, and the app's title
 * and description that a splash shown below full screen puts under the ad.
 */
public class WMSplashAdRequest {

    private final String placementId;
    private final String userId;
    private final Map<String, Object> options;
    private String appTitle;
    private String appDesc;

    public WMSplashAdRequest(String placementId, String userId, Map<String, Object> options) {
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

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }
}
