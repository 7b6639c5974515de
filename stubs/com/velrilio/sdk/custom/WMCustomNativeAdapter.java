package com.velrilio.sdk.custom;

import android.app.Activity;

import java.util.List;

/**
 * Stand-in for the mediation ad SDK's base of a custom native adapter. The loaded ad data report
 * their events to the same listener as the adapter.
 */
public abstract class WMCustomNativeAdapter extends WMCustomAdapterBase {

    /** 0: express (rendered by the network), 1: unified (rendered by the app). */
    private int nativeAdType;
    private int nativeSubType;

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public int getNativeAdType() {
        return nativeAdType;
    }

    public void setNativeAdType(int nativeAdType) {
        this.nativeAdType = nativeAdType;
    }

    public int getNativeSubType() {
        return nativeSubType;
    }

    public void setNativeSubType(int nativeSubType) {
        this.nativeSubType = nativeSubType;
    }

    public void callLoadSuccess(List<WMCustomNativeAdData> adDataList) {
        for (WMCustomNativeAdData adData : adDataList) {
            adData.setReportListener(getReportListener());
        }
        report("callLoadSuccess", adDataList);
    }
}
