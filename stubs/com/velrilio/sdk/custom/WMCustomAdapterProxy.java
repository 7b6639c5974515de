package com.velrilio.sdk.custom;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the mediation ad SDK's base of a custom network's init adapter. The SDK creates the
 * subclass by name and calls initializeADN; the init reports go to the listener that the host sets.
 */
public abstract class WMCustomAdapterProxy {

    private WMAdapterReportListener reportListener;

    public abstract String getNetworkSdkVersion();

    public abstract int getAdapterSdkVersion();

    public abstract void initializeADN(Context context, Map<String, Object> localExtras);

    public abstract void notifyPrivacyStatusChange();

    public abstract int baseOnToBidCustomAdapterVersion();

    public void setReportListener(WMAdapterReportListener reportListener) {
        this.reportListener = reportListener;
    }

    private void report(String call, Object... args) {
        if (reportListener != null) {
            reportListener.onReport(call, args);
        }
    }

    public void callInitBefore(Map<String, Object> info) {
        report("callInitBefore", info);
    }

    public void callInitSuccess() {
        report("callInitSuccess");
    }

    public void callInitFail(int code, String message) {
        report("callInitFail", code, message);
    }
}
