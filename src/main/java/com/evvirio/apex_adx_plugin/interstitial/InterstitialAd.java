/*
 * Binds InterstitialAdInstance to the interstitial channel and AdType.Interstitial. Both the
 * interstitial and the full-screen placements are served through this one channel.
 */
package com.evvirio.apex_adx_plugin.interstitial;

import android.app.Activity;

import com.evvirio.apex_adx_plugin.ApexAdxAdHandler;
import com.evvirio.apex_adx_plugin.ApexAdxCoreAd;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * The handler of this ad type, created by ApexAdxAdsPluginDelegate on the plug-in's activity. It
 * serves the interstitial and the full-screen placements: "create" builds an InterstitialAdInstance
 * under the arguments' uniqId; every other call goes to that instance.
 */
public class InterstitialAd extends ApexAdxAdHandler<InterstitialAdInstance> {
    /**
     * The Dart side must open a channel with exactly this name to reach interstitial instances.
     */
    public static final String CHANNEL = "com.apexadx/interstitial";

    public InterstitialAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        super(activity, flutterPluginBinding, CHANNEL, InterstitialAdInstance.class, ApexAdxCoreAd.AdType.Interstitial);
    }
}
