/*
 * Wraps one WMRewardAd for a rewarded video created from Dart. setup builds the ad from the
 * request and installs a listener that turns every SDK callback into a method call on the given
 * channel. The later calls fetchAd, isAvailable, show and destroy go straight to that ad. setup
 * must run first, since every other method reads rewardAd and show also needs the stored activity.
 */
package com.evvirio.apex_adx_plugin.reward;

import android.app.Activity;

import com.evvirio.adx.domain.ApexAdxError;
import com.evvirio.adx.req.ApexAdxRequest;
import com.evvirio.apex_adx_plugin.ApexAdxBaseAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.reward.WMRewardAd;
import com.velrilio.sdk.reward.WMRewardAdListener;
import com.velrilio.sdk.reward.WMRewardAdRequest;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * One rewarded video ad created from Dart: it drives the mediation SDK's WMRewardAd and sends its
 * events to Dart on the ad's own channel.
 */
public class RewardVideoAdInstance extends ApexAdxBaseAd {
    /**
     * The activity passed to setup, kept because the SDK's show needs one.
     */
    private Activity activity;
    private MethodChannel methodChannel;
    private WMRewardAd rewardAd;

    @Override
    public void setup(MethodChannel methodChannel, ApexAdxRequest request, Activity activity) {
        this.methodChannel = methodChannel;
        this.activity = activity;
        // Placement, user id and options are copied from the request into the SDK's own request
        // type.
        rewardAd = new WMRewardAd(activity, new WMRewardAdRequest(request.getPlacementId(), request.getUserId(), request.getOptions()));
        rewardAd.setRewardAdListener(new WMRewardAdListener() {
            @Override
            public void onRewardAdLoadSuccess(String placementId) {
                methodChannel.invokeMethod("onAdLoaded", placementId);
            }

            @Override
            public void onRewardAdLoadError(WindMillError error, String placementId) {
                // Load failures reach Dart as code "9902" with the SDK's message, mapped together
                // with the placement id; show failures below use "9903" the same way.
                methodChannel.invokeMethod("onAdFailedToLoad", ApexAdxError.parseErr("9902", error.getMessage()).toMap(placementId));
            }

            @Override
            public void onRewardAdPlayStart(AdInfo adInfo) {
                // Play, click, reward and close events carry no arguments; Dart only learns which
                // event happened.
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
        // Returns null at once; the outcome of the load arrives later through onAdLoaded or
        // onAdFailedToLoad.
        return null;
    }

    @Override
    public Object isAvailable(MethodCall call) {
        return rewardAd.isReady();
    }

    public Object show(MethodCall call) {
        // No extra options are passed to the SDK's show.
        rewardAd.show(activity, null);
        return null;
    }

    public Object destroy(MethodCall call) {
        rewardAd.destroy();
        return null;
    }
}
