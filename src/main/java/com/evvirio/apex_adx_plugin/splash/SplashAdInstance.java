/*
 * Wraps one WMSplashAd for Dart. setup builds it from a splash request and maps its callbacks to
 * channel calls. show places a fresh full-size FrameLayout over the activity content and renders
 * the ad into it, and the close, show-error and destroy paths remove that container again. The
 * container field is the only view state these paths share, and setup must run before any other
 * call.
 */
package com.evvirio.apex_adx_plugin.splash;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evvirio.adx.domain.ApexAdxError;
import com.evvirio.adx.req.ApexAdxRequest;
import com.evvirio.adx.req.ApexAdxSplashRequest;
import com.evvirio.apex_adx_plugin.ApexAdxBaseAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.splash.WMSplashAd;
import com.velrilio.sdk.splash.WMSplashAdListener;
import com.velrilio.sdk.splash.WMSplashAdRequest;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * One splash ad created from Dart: it drives the mediation SDK's WMSplashAd, shows it in a container
 * over the activity's content and sends its events to Dart on the ad's own channel.
 */
public class SplashAdInstance extends ApexAdxBaseAd {
    private Activity activity;
    private MethodChannel methodChannel;
    private WMSplashAd splashAd;
    /**
     * The view the ad is currently shown in, or null when none is attached.
     */
    private ViewGroup container;

    @Override
    public void setup(MethodChannel methodChannel, ApexAdxRequest request, Activity activity) {
        this.methodChannel = methodChannel;
        this.activity = activity;
        // The request must be an ApexAdxSplashRequest or this cast throws ClassCastException; its
        // app title and description go into the SDK request.
        ApexAdxSplashRequest splashRequest = (ApexAdxSplashRequest) request;
        WMSplashAdRequest wmRequest = new WMSplashAdRequest(request.getPlacementId(), request.getUserId(), request.getOptions());
        wmRequest.setAppTitle(splashRequest.getAppTitle());
        wmRequest.setAppDesc(splashRequest.getAppDesc());
        splashAd = new WMSplashAd(activity, wmRequest);
        splashAd.setSplashAdListener(new WMSplashAdListener() {
            @Override
            public void onSplashAdLoadSuccess(String placementId) {
                methodChannel.invokeMethod("onAdLoaded", placementId);
            }

            @Override
            public void onSplashAdLoadError(WindMillError error, String placementId) {
                methodChannel.invokeMethod("onAdFailedToLoad", ApexAdxError.parseErr("9902", error.getMessage()).toMap(placementId));
            }

            @Override
            public void onSplashAdShown(AdInfo adInfo) {
                methodChannel.invokeMethod("onAdShown", null);
            }

            @Override
            public void onSplashAdShowError(WindMillError error, String placementId) {
                // The container is removed before Dart hears of the failure, so the screen is no
                // longer covered when Dart reacts.
                removeContainer();
                methodChannel.invokeMethod("onAdFailedToShow", ApexAdxError.parseErr("9903", error.getMessage()).toMap(placementId));
            }

            @Override
            public void onSplashAdClicked(AdInfo adInfo) {
                methodChannel.invokeMethod("onAdClicked", null);
            }

            @Override
            public void onSplashAdClosed(AdInfo adInfo) {
                removeContainer();
                methodChannel.invokeMethod("onAdClosed", null);
            }
        });
    }

    /**
     * With no container or no parent it only sets the field to null, so it may be called any
     * number of times in a row.
     */
    private void removeContainer() {
        if (container != null && container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        container = null;
    }

    @Override
    public Object fetchAd(MethodCall call) {
        splashAd.loadAd();
        return null;
    }

    @Override
    public Object isAvailable(MethodCall call) {
        return splashAd.isReady();
    }

    public Object show(MethodCall call) {
        // Drops any container left from an earlier show, so repeated shows never stack views over
        // the content.
        removeContainer();
        container = new FrameLayout(activity);
        activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashAd.show(container);
        return null;
    }

    public Object destroy(MethodCall call) {
        // The SDK ad is destroyed before its container is taken off the screen.
        splashAd.destroy();
        removeContainer();
        return null;
    }
}
