/*
 * Unlike the banner and interstitial instances, drives the mediation SDK's WMNativeAd directly.
 * setup builds the ad from the request's placement id, user id and options and attaches a
 * listener. That listener renames each event for Dart: onAdLoaded, onAdFailedToLoad, onAdShown,
 * onAdFailedToShow, onAdClicked and onAdClosed. fetchAd starts loading and showAd renders into a
 * given container. nativeAd is set only in setup, so setup must run before any other method.
 */
package com.evvirio.apex_adx_plugin.feed;

import android.app.Activity;
import android.view.ViewGroup;

import com.evvirio.adx.domain.ApexAdxError;
import com.evvirio.adx.req.ApexAdxRequest;
import com.evvirio.apex_adx_plugin.ApexAdxBaseAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.nativead.WMNativeAd;
import com.velrilio.sdk.nativead.WMNativeAdListener;
import com.velrilio.sdk.nativead.WMNativeAdRequest;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * One native ad created from Dart: it drives the mediation SDK's WMNativeAd, shows it in the
 * "flutter_apex_adx_native" platform view (ApexAdxNativeAdViewFactory calls showAd) and sends its
 * events to Dart on the ad's own channel.
 */
public class NativeAdInstance extends ApexAdxBaseAd {
    private MethodChannel methodChannel;
    private WMNativeAd nativeAd;

    @Override
    public void setup(MethodChannel methodChannel, ApexAdxRequest request, Activity activity) {
        this.methodChannel = methodChannel;
        // The request's three values go straight into the SDK request; null placement or user ids
        // are passed on as they are.
        nativeAd = new WMNativeAd(activity, new WMNativeAdRequest(request.getPlacementId(), request.getUserId(), request.getOptions()));
        nativeAd.setNativeAdListener(new WMNativeAdListener() {
            @Override
            public void onNativeAdLoadSuccess(String placementId) {
                // These names differ from the banner channel's, such as onAdLoaded here against
                // onAdLoadSuccess there, so Dart listeners must match each type.
                methodChannel.invokeMethod("onAdLoaded", placementId);
            }

            @Override
            public void onNativeAdLoadError(WindMillError error, String placementId) {
                // Load failures are reported with the fixed code 9902 and the SDK's message only.
                methodChannel.invokeMethod("onAdFailedToLoad", ApexAdxError.parseErr("9902", error.getMessage()).toMap(placementId));
            }

            @Override
            public void onNativeAdShown(AdInfo adInfo) {
                methodChannel.invokeMethod("onAdShown", null);
            }

            @Override
            public void onNativeAdShowError(WindMillError error, String placementId) {
                // Show failures use 9903 in the same way, so Dart can tell the two failures apart
                // by code.
                methodChannel.invokeMethod("onAdFailedToShow", ApexAdxError.parseErr("9903", error.getMessage()).toMap(placementId));
            }

            @Override
            public void onNativeAdClicked(AdInfo adInfo) {
                methodChannel.invokeMethod("onAdClicked", null);
            }

            @Override
            public void onNativeAdClosed(AdInfo adInfo) {
                methodChannel.invokeMethod("onAdClosed", null);
            }
        });
    }

    /** Shows the loaded ad in the platform view's container, at the width and height of the request. */
    public void showAd(ViewGroup container) {
        // Called by the view factory each time a platform view is created for this ad.
        nativeAd.show(container);
    }

    @Override
    public Object fetchAd(MethodCall call) {
        // Returns null; the load result reaches Dart through onAdLoaded or onAdFailedToLoad.
        nativeAd.loadAd();
        return null;
    }

    @Override
    public Object isAvailable(MethodCall call) {
        return nativeAd.isReady();
    }

    public Object destroy(MethodCall call) {
        nativeAd.destroy();
        return null;
    }
}
