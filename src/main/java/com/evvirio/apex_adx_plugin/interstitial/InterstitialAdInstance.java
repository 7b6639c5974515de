/*
 * Wraps ApexAdxInterstitial the same way the banner instance wraps its banner. setup builds it
 * from the cast request with this object as its listener, and fetchAd and show drive it. Each
 * listener event is sent to Dart under its own method name. Every method other than setup uses the
 * interstitial that setup creates, so setup must run first.
 */
package com.evvirio.apex_adx_plugin.interstitial;

import android.app.Activity;

import com.evvirio.adx.ApexAdxInterstitial;
import com.evvirio.adx.domain.ApexAdxError;
import com.evvirio.adx.listener.ApexAdxInterstitialListener;
import com.evvirio.adx.req.ApexAdxInterstitialRequest;
import com.evvirio.adx.req.ApexAdxRequest;
import com.evvirio.apex_adx_plugin.ApexAdxBaseAd;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * One interstitial or full-screen ad created from Dart. Its events go to Dart on the instance's
 * channel under the listener's method names.
 */
public class InterstitialAdInstance extends ApexAdxBaseAd implements ApexAdxInterstitialListener {
    private MethodChannel channel;
    private ApexAdxInterstitial interstitial;

    @Override
    public void setup(MethodChannel methodChannel, ApexAdxRequest request, Activity activity) {
        this.channel = methodChannel;
        // The request must be an ApexAdxInterstitialRequest, or the cast throws.
        this.interstitial = new ApexAdxInterstitial(activity, (ApexAdxInterstitialRequest) request, this);
    }

    @Override
    public Object fetchAd(MethodCall call) {
        // Returns null; the outcome reaches Dart through the load success or load error callback.
        interstitial.loadInterstitialAd();
        return null;
    }

    @Override
    public Object isAvailable(MethodCall call) {
        return interstitial.isAdReady();
    }

    /** Dart may pass the SDK's show options as "options" (a map of strings). */
    public Object show(MethodCall call) {
        // Always a new map, so show gets an empty one when Dart sends no options.
        HashMap<String, String> options = new HashMap<>();
        Map<String, String> given = getArgument(call.arguments, "options");
        if (given != null) {
            // Entries are copied, so Dart's decoded map itself is never passed to the SDK.
            options.putAll(given);
        }
        interstitial.show(options);
        // Returns null at once; what happens on screen is reported later through the play, click
        // and close callbacks.
        return null;
    }

    public Object destroy(MethodCall call) {
        interstitial.destroy();
        return null;
    }

    @Override
    public void onInterstitialAdLoadSuccess(String placementId) {
        channel.invokeMethod("onInterstitialAdLoadSuccess", placementId);
    }

    @Override
    public void onInterstitialAdLoadError(ApexAdxError error, String placementId) {
        // Load errors reach Dart as one map with code, message and placementId.
        channel.invokeMethod("onInterstitialAdLoadError", error.toMap(placementId));
    }

    @Override
    public void onInterstitialAdPlayError(ApexAdxError error, String placementId) {
        // Play errors use the same map shape under their own method name.
        channel.invokeMethod("onInterstitialAdPlayError", error.toMap(placementId));
    }

    @Override
    public void onInterstitialAdPlayStart() {
        // Events without data send null as the call's arguments.
        channel.invokeMethod("onInterstitialAdPlayStart", null);
    }

    @Override
    public void onInterstitialAdPlayEnd() {
        channel.invokeMethod("onInterstitialAdPlayEnd", null);
    }

    @Override
    public void onInterstitialAdClicked() {
        channel.invokeMethod("onInterstitialAdClicked", null);
    }

    @Override
    public void onInterstitialAdClosed() {
        channel.invokeMethod("onInterstitialAdClosed", null);
    }
}
