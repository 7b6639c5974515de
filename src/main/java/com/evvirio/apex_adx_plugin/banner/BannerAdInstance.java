/*
 * Wraps one ApexAdxBanner. setup stores the channel and request and creates the banner with this
 * object as its listener. fetchAd loads with the saved request, and showAd attaches the banner to
 * a container. Every other method uses fields that setup sets, so setup must run first. Each
 * listener event is sent on to Dart, with errors flattened through toMap.
 */
package com.evvirio.apex_adx_plugin.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.evvirio.adx.ApexAdxBanner;
import com.evvirio.adx.domain.ApexAdxError;
import com.evvirio.adx.listener.ApexAdxBannerListener;
import com.evvirio.adx.req.ApexAdxBannerRequest;
import com.evvirio.adx.req.ApexAdxRequest;
import com.evvirio.apex_adx_plugin.ApexAdxBaseAd;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * One banner ad created from Dart. Its events go to Dart on the instance's channel under the
 * listener's method names; the platform view "flutter_apex_adx_banner" shows it through showAd.
 */
public class BannerAdInstance extends ApexAdxBaseAd implements ApexAdxBannerListener {
    private MethodChannel channel;
    private ApexAdxBannerRequest request;
    private ApexAdxBanner banner;

    @Override
    public void setup(MethodChannel methodChannel, ApexAdxRequest request, Activity activity) {
        this.channel = methodChannel;
        // Throws ClassCastException if the request passed in is not a banner request.
        this.request = (ApexAdxBannerRequest) request;
        // The activity is used only here, to build the banner; it is not stored on this instance.
        this.banner = new ApexAdxBanner(activity, this);
    }

    @Override
    public Object fetchAd(MethodCall call) {
        banner.loadBannerAd(request);
        // Returns null; the result of the load reaches Dart later through onAdLoadSuccess or
        // onAdLoadError.
        return null;
    }

    @Override
    public Object isAvailable(MethodCall call) {
        return banner.isReady();
    }

    public Object destroy(MethodCall call) {
        // Only the banner is destroyed; the channel and request stay set on this instance.
        banner.destroyAd();
        return null;
    }

    /** Puts the banner into the platform view's container. */
    public void showAd(ViewGroup container) {
        // Called by the view factory on every platform view creation, so a recreated view shows
        // the same banner again.
        banner.showBannerAd(container);
    }

    @Override
    public void onAdLoadSuccess(String placementId) {
        channel.invokeMethod("onAdLoadSuccess", placementId);
    }

    @Override
    public void onAdLoadError(ApexAdxError error, String placementId) {
        // Dart receives one map with code, message and placementId rather than separate arguments.
        channel.invokeMethod("onAdLoadError", error.toMap(placementId));
    }

    @Override
    public void onAdShown() {
        // Events without data send null as the call's arguments.
        channel.invokeMethod("onAdShown", null);
    }

    @Override
    public void onAdClicked() {
        channel.invokeMethod("onAdClicked", null);
    }

    @Override
    public void onAdClosed() {
        channel.invokeMethod("onAdClosed", null);
    }

    @Override
    public void onAdAutoRefreshed() {
        channel.invokeMethod("onAdAutoRefreshed", null);
    }

    @Override
    public void onAdAutoRefreshFail(ApexAdxError error, String placementId) {
        // Refresh failures use the same map shape as load failures, under a different method name.
        channel.invokeMethod("onAdAutoRefreshFail", error.toMap(placementId));
    }
}
