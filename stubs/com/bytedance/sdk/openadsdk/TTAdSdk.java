package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

/**
 * Stand-in for the ad SDK's entry point (not served by any registry): init keeps the configuration;
 * start answers success() when init had a non-empty app id, fail(code, msg) otherwise.
 */
public final class TTAdSdk {

    private static TTAdConfig config;
    private static boolean sdkReady;

    private TTAdSdk() {
    }

    public static boolean init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        sdkReady = false;
        return adConfig != null;
    }

    public static void start(Callback callback) {
        if (config == null || TextUtils.isEmpty(config.getAppId())) {
            callback.fail(-1, "app id is empty or init was not called");
            return;
        }
        sdkReady = true;
        callback.success();
    }

    public static boolean isSdkReady() {
        return sdkReady;
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }
}
