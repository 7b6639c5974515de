/*
 * Binds NativeAdInstance to the native channel and AdType.Native, so the generic handler needs no
 * native-specific code.
 */
package com.evvirio.apex_adx_plugin.feed;

import android.app.Activity;

import com.evvirio.apex_adx_plugin.ApexAdxAdHandler;
import com.evvirio.apex_adx_plugin.ApexAdxCoreAd;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * The handler of this ad type, created by ApexAdxAdsPluginDelegate on the plug-in's activity.
 * "create" builds a NativeAdInstance under the arguments' uniqId; every other call goes to that
 * instance.
 */
public class NativeAd extends ApexAdxAdHandler<NativeAdInstance> {
    /**
     * The Dart side must open a channel with exactly this name to reach native instances.
     */
    public static final String CHANNEL = "com.apexadx/native";

    public NativeAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        super(activity, flutterPluginBinding, CHANNEL, NativeAdInstance.class, ApexAdxCoreAd.AdType.Native);
    }
}
