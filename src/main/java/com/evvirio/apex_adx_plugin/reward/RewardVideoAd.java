package com.evvirio.apex_adx_plugin.reward;

import android.app.Activity;

import com.evvirio.apex_adx_plugin.ApexAdxBaseAd;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * The handler of this ad type, created by ApexAdxAdsPluginDelegate on the plug-in's activity.
 */
public class RewardVideoAd extends ApexAdxBaseAd {
    private final Activity activity;
    private final FlutterPlugin.FlutterPluginBinding flutterPluginBinding;

    public RewardVideoAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        this.activity = activity;
        this.flutterPluginBinding = flutterPluginBinding;
    }

    public void onDetachedFromEngine() {
    }
}
