/*
 * Binds the splash ad type to its channel name, so that calls on that channel are served by
 * SplashAdInstance objects through the shared ApexAdxAdHandler logic.
 */
package com.evvirio.apex_adx_plugin.splash;

import android.app.Activity;

import com.evvirio.apex_adx_plugin.ApexAdxAdHandler;
import com.evvirio.apex_adx_plugin.ApexAdxCoreAd;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * The handler of this ad type, created by ApexAdxAdsPluginDelegate on the plug-in's activity.
 * "create" builds a SplashAdInstance under the arguments' uniqId; every other call goes to that
 * instance.
 */
public class SplashAd extends ApexAdxAdHandler<SplashAdInstance> {
    /**
     * The method channel name that Dart uses for splash ads.
     */
    public static final String CHANNEL = "com.apexadx/splash";

    public SplashAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        super(activity, flutterPluginBinding, CHANNEL, SplashAdInstance.class, ApexAdxCoreAd.AdType.Splash);
    }
}
