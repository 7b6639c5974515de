/*
 * Binds BannerAdInstance to the banner channel and AdType.Banner, so the generic handler needs no
 * banner-specific code.
 */
package com.evvirio.apex_adx_plugin.banner;

import android.app.Activity;

import com.evvirio.apex_adx_plugin.ApexAdxAdHandler;
import com.evvirio.apex_adx_plugin.ApexAdxCoreAd;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * The handler of this ad type, created by ApexAdxAdsPluginDelegate on the plug-in's activity.
 * "create" builds a BannerAdInstance under the arguments' uniqId; every other call goes to that
 * instance.
 */
public class BannerAd extends ApexAdxAdHandler<BannerAdInstance> {
    /**
     * The Dart side must open a channel with exactly this name to reach banner instances.
     */
    public static final String CHANNEL = "com.apexadx/banner";

    public BannerAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        super(activity, flutterPluginBinding, CHANNEL, BannerAdInstance.class, ApexAdxCoreAd.AdType.Banner);
    }
}
