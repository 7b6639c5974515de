/*
 * Connects one Flutter method channel to an ApexAdxCoreAd. onAttachedToEngine opens the channel
 * and registers this object as its handler. Each incoming call then goes to coreAd.answer together
 * with the stored class, binding, type and activity. getAdInstance passes lookups by uniqId
 * through to coreAd, which is how the platform view factory finds the ad it must draw.
 */
package com.evvirio.apex_adx_plugin;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The handler of one ad type, created by ApexAdxAdsPluginDelegate on the plug-in's activity: it
 * answers the type's channel, where "create" builds an instance of T under the arguments' uniqId
 * and every other call goes to that instance.
 */
public class ApexAdxAdHandler<T> extends ApexAdxBaseAd implements MethodChannel.MethodCallHandler {
    private final Activity activity;
    private final FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
    private final String channelName;
    private final Class<? extends T> instanceClass;
    private final ApexAdxCoreAd.AdType type;
    private final ApexAdxCoreAd<T> coreAd = new ApexAdxCoreAd<>();
    private MethodChannel channel;

    public ApexAdxAdHandler(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding, String channelName,
                            Class<? extends T> instanceClass, ApexAdxCoreAd.AdType type) {
        this.activity = activity;
        this.flutterPluginBinding = flutterPluginBinding;
        this.channelName = channelName;
        this.instanceClass = instanceClass;
        this.type = type;
    }

    @Override
    public void onAttachedToEngine() {
        // The name is fixed by each subclass, for example com.apexadx/banner for BannerAd.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), channelName);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Every call, "create" included, goes through coreAd, so this handler itself keeps no
        // per-ad state.
        coreAd.answer(call, result, instanceClass, flutterPluginBinding, type, activity);
    }

    @Override
    public ApexAdxBaseAd getAdInstance(String uniqId) {
        return coreAd.getAdInstance(uniqId);
    }

    public void onDetachedFromEngine() {
        // channel is set only in onAttachedToEngine, so that must have run before this.
        channel.setMethodCallHandler(null);
    }
}
