/*
 * Splash request that, unlike the other typed requests, also carries an app title and description.
 */
package com.evvirio.adx.req;

import java.util.Map;

public class ApexAdxSplashRequest extends ApexAdxRequest {
    /**
     * Neither is taken by the constructor; both stay null until their setters run.
     */
    private String appTitle;
    private String appDesc;

    public ApexAdxSplashRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }
}
