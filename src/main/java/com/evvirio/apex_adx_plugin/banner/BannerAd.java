package com.evvirio.apex_adx_plugin.banner;

import android.app.Activity;

import com.evvirio.apex_adx_plugin.ApexAdxBaseAd;
import com.evvirio.apex_adx_plugin.ApexAdxCoreAd;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The handler of this ad type, created by ApexAdxAdsPluginDelegate on the plug-in's activity.
 * "create" builds a BannerAdInstance under the arguments' uniqId; every other call goes to that
 * instance.
 */
public class BannerAd extends ApexAdxBaseAd implements MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "com.apexadx/banner";
    private final Activity activity;
    private final FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
    private final ApexAdxCoreAd<BannerAdInstance> coreAd = new ApexAdxCoreAd<>();
    private MethodChannel channel;

    public BannerAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        this.activity = activity;
        this.flutterPluginBinding = flutterPluginBinding;
    }

    @Override
    public void onAttachedToEngine() {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        coreAd.answer(call, result, BannerAdInstance.class, flutterPluginBinding, ApexAdxCoreAd.AdType.Banner, activity);
    }

    @Override
    public ApexAdxBaseAd getAdInstance(String uniqId) {
        return coreAd.getAdInstance(uniqId);
    }

    public void onDetachedFromEngine() {
        channel.setMethodCallHandler(null);
    }
}
