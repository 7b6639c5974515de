package com.velrilio.sdk.custom;

import android.app.Activity;

import com.velrilio.sdk.base.WMAdapterError;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the mediation ad SDK's base of a custom interstitial adapter. */
public abstract class WMCustomInterstitialAdapter extends WMCustomAdapterBase {

    /** The placement's interstitial kind as the SDK's server sends it. */
    private int interstitialAdType;

    public abstract void showAd(Activity activity, HashMap<String, String> formatExtras, Map<String, Object> localExtras);

    public int getInterstitialAdType() {
        return interstitialAdType;
    }

    public void setInterstitialAdType(int interstitialAdType) {
        this.interstitialAdType = interstitialAdType;
    }

    public void callVideoAdShow() {
        report("callVideoAdShow");
    }

    public void callVideoAdClick() {
        report("callVideoAdClick");
    }

    public void callVideoAdClosed() {
        report("callVideoAdClosed");
    }

    public void callVideoAdPlayError(WMAdapterError error) {
        report("callVideoAdPlayError", error);
    }
}
