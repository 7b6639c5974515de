package com.velrilio.sdk.custom;

import android.view.ViewGroup;

import com.velrilio.sdk.base.WMAdapterError;

import java.util.Map;

/** Stand-in for the mediation ad SDK's base of a custom splash adapter. */
public abstract class WMCustomSplashAdapter extends WMCustomAdapterBase {

    public abstract void showAd(ViewGroup container, Map<String, Object> localExtras);

    public void callSplashAdShow() {
        report("callSplashAdShow");
    }

    public void callSplashAdClick() {
        report("callSplashAdClick");
    }

    public void callSplashAdClosed() {
        report("callSplashAdClosed");
    }

    public void callSplashAdShowError(WMAdapterError error) {
        report("callSplashAdShowError", error);
    }
}
