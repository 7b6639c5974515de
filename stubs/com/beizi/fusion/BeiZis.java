package com.beizi.fusion;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the BeiZi ad SDK's entry point (closed source, served by no registry). It keeps what
 * the app hands in; its ads answer offline.
 */
public final class BeiZis {

    private static final String SDK_VERSION = "0.0.0-standin";

    private static Context context;
    private static String appId;
    private static BeiZiCustomController customController;
    private static boolean supportPersonalized = true;

    private BeiZis() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static void setSupportPersonalized(boolean support) {
        supportPersonalized = support;
    }

    public static boolean isSupportPersonalized() {
        return supportPersonalized;
    }

    public static void init(Context ctx, String id, BeiZiCustomController controller) {
        context = ctx.getApplicationContext();
        appId = id;
        customController = controller;
    }

    /** The privacy controller handed to init, asked whenever the SDK would read device data. */
    public static BeiZiCustomController getCustomController() {
        return customController;
    }

    /** The token that a bid request carries: app, placement and personalization, Base64 coded. */
    public static String getBidToken(String placementId) {
        String token = appId + "|" + placementId + "|" + supportPersonalized;
        return Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
