package com.velrilio.sdk.custom;

/**
 * Part of the mediation ad SDK stand-in: where the custom adapters' call* reports go. In the SDK
 * they feed its own bookkeeping; here the host sets this listener to see them.
 */
public interface WMAdapterReportListener {

    /** call is the report's method name, args its arguments. */
    void onReport(String call, Object... args);
}
