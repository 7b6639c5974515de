package com.evvirio.apex_adx_plugin.reward;

import android.app.Activity;

import com.evvirio.adx.domain.ApexAdxError;
import com.evvirio.adx.req.ApexAdxRequest;
import com.evvirio.apex_adx_plugin.ApexAdxBaseAd;
import com.evvirio.apex_adx_plugin.ApexAdxCoreAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.reward.WMRewardAd;
import com.velrilio.sdk.reward.WMRewardAdListener;
import com.velrilio.sdk.reward.WMRewardAdRequest;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The handler of this ad type, created by ApexAdxAdsPluginDelegate on the plug-in's activity: it answers
 * the channel "com.apexadx/reward", where "create" builds an ad and every other call goes to the ad of
 * the call's uniqId. Built by ApexAdxCoreAd with the no-argument constructor, the same class is one
 * rewarded video ad: it drives the mediation SDK's WMRewardAd and sends its events to Dart on the ad's
 * own channel.
 */
public class RewardVideoAd extends ApexAdxBaseAd implements MethodChannel.MethodCallHandler {
    private Activity activity;
    private FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
    private final ApexAdxCoreAd<RewardVideoAd> coreAd = new ApexAdxCoreAd<>();
    private MethodChannel channel;

    private MethodChannel methodChannel;
    private WMRewardAd rewardAd;

    public RewardVideoAd() {
    }

    public RewardVideoAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        this.activity = activity;
        this.flutterPluginBinding = flutterPluginBinding;
    }

    @Override
    public void onAttachedToEngine() {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.apexadx/reward");
        channel.setMethodCallHandler(this);
    }

    public void onDetachedFromEngine() {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        coreAd.answer(call, result, RewardVideoAd.class, flutterPluginBinding, ApexAdxCoreAd.AdType.Reward, activity);
    }

    @Override
    public ApexAdxBaseAd getAdInstance(String uniqId) {
        return coreAd.getAdInstance(uniqId);
    }

    @Override
    public void setup(MethodChannel methodChannel, ApexAdxRequest request, Activity activity) {
        this.methodChannel = methodChannel;
        this.activity = activity;
        rewardAd = new WMRewardAd(activity, new WMRewardAdRequest(request.getPlacementId(), request.getUserId(), request.getOptions()));
        rewardAd.setRewardAdListener(new WMRewardAdListener() {
            @Override
            public void onRewardAdLoadSuccess(String placementId) {
                methodChannel.invokeMethod("onAdLoaded", placementId);
            }

            @Override
            public void onRewardAdLoadError(WindMillError error, String placementId) {
                methodChannel.invokeMethod("onAdFailedToLoad", ApexAdxError.parseErr("9902", error.getMessage()).toMap(placementId));
            }

            @Override
            public void onRewardAdPlayStart(AdInfo adInfo) {
                methodChannel.invokeMethod("onAdPlayStart", null);
            }

            @Override
            public void onRewardAdPlayEnd(AdInfo adInfo) {
                methodChannel.invokeMethod("onAdPlayEnd", null);
            }

            @Override
            public void onRewardAdPlayError(WindMillError error, String placementId) {
                methodChannel.invokeMethod("onAdFailedToShow", ApexAdxError.parseErr("9903", error.getMessage()).toMap(placementId));
            }

            @Override
            public void onRewardAdClicked(AdInfo adInfo) {
                methodChannel.invokeMethod("onAdClicked", null);
            }

            @Override
            public void onRewardAdRewarded(AdInfo adInfo) {
                methodChannel.invokeMethod("onAdRewarded", null);
            }

            @Override
            public void onRewardAdClosed(AdInfo adInfo) {
                methodChannel.invokeMethod("onAdClosed", null);
            }
        });
    }

    @Override
    public Object fetchAd(MethodCall call) {
        rewardAd.loadAd();
        return null;
    }

    @Override
    public Object isAvailable(MethodCall call) {
        return rewardAd.isReady();
    }

    public Object show(MethodCall call) {
        rewardAd.show(activity, null);
        return null;
    }

    public Object destroy(MethodCall call) {
        rewardAd.destroy();
        return null;
    }
}
