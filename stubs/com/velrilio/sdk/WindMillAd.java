package com.velrilio.sdk;

import android.content.Context;

/**
 * Stand-in for the mediation ad SDK's entry point (not served by any registry): it holds what the
 * app sets and starts nothing.
 */
public class WindMillAd {

    private static final WindMillAd INSTANCE = new WindMillAd();

    private String appId;
    private boolean supportMultiProcess;
    private boolean debugEnable;
    private boolean adult;
    private boolean personalizedAdvertisingOn = true;
    private WindMillConsentStatus userGDPRConsentStatus = WindMillConsentStatus.UNKNOWN;
    private WMAdConfig adConfig;

    public static WindMillAd sharedAds() {
        return INSTANCE;
    }

    public void startWithAppId(Context context, String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setSupportMultiProcess(boolean supportMultiProcess) {
        this.supportMultiProcess = supportMultiProcess;
    }

    public void setDebugEnable(boolean debugEnable) {
        this.debugEnable = debugEnable;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
        this.personalizedAdvertisingOn = on;
    }

    public boolean isPersonalizedAdvertisingOn() {
        return personalizedAdvertisingOn;
    }

    public void setUserGDPRConsentStatus(WindMillConsentStatus status) {
        this.userGDPRConsentStatus = status;
    }

    public WindMillConsentStatus getUserGDPRConsentStatus() {
        return userGDPRConsentStatus;
    }

    /** The app's privacy settings; null until the app hands them in. */
    public WMAdConfig getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(WMAdConfig adConfig) {
        this.adConfig = adConfig;
    }
}
