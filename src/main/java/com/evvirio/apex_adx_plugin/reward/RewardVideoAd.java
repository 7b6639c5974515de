/*
 * Binds RewardVideoAdInstance to the reward channel and AdType.Reward, in the same way the other
 * ad handlers bind their own types.
 */
package com.evvirio.apex_adx_plugin.reward;

import android.app.Activity;

import com.evvirio.apex_adx_plugin.ApexAdxAdHandler;
import com.evvirio.apex_adx_plugin.ApexAdxCoreAd;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * The handler of this ad type, created by ApexAdxAdsPluginDelegate on the plug-in's activity.
 * "create" builds a RewardVideoAdInstance under the arguments' uniqId; every other call goes to that
 * instance.
 */
public class RewardVideoAd extends ApexAdxAdHandler<RewardVideoAdInstance> {
    /**
     * The Dart side must open a channel with exactly this name to reach reward instances.
     */
    public static final String CHANNEL = "com.apexadx/reward";

    public RewardVideoAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        super(activity, flutterPluginBinding, CHANNEL, RewardVideoAdInstance.class, ApexAdxCoreAd.AdType.Reward);
    }
}
