package com.evvirio.apex_adx_plugin.splash;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evvirio.adx.domain.ApexAdxError;
import com.evvirio.adx.req.ApexAdxRequest;
import com.evvirio.adx.req.ApexAdxSplashRequest;
import com.evvirio.apex_adx_plugin.ApexAdxBaseAd;
import com.evvirio.apex_adx_plugin.ApexAdxCoreAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.splash.WMSplashAd;
import com.velrilio.sdk.splash.WMSplashAdListener;
import com.velrilio.sdk.splash.WMSplashAdRequest;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The handler of this ad type, created by ApexAdxAdsPluginDelegate on the plug-in's activity: it answers
 * the channel "com.apexadx/splash", where "create" builds an ad and every other call goes to the ad of
 * the call's uniqId. Built by ApexAdxCoreAd with the no-argument constructor, the same class is one
 * splash ad: it drives the mediation SDK's WMSplashAd, shows it in a container over the activity's
 * content and sends its events to Dart on the ad's own channel.
 */
public class SplashAd extends ApexAdxBaseAd implements MethodChannel.MethodCallHandler {
    private Activity activity;
    private FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
    private final ApexAdxCoreAd<SplashAd> coreAd = new ApexAdxCoreAd<>();
    private MethodChannel channel;

    private MethodChannel methodChannel;
    private WMSplashAd splashAd;
    private ViewGroup container;

    public SplashAd() {
    }

    public SplashAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        this.activity = activity;
        this.flutterPluginBinding = flutterPluginBinding;
    }

    @Override
    public void onAttachedToEngine() {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.apexadx/splash");
        channel.setMethodCallHandler(this);
    }

    public void onDetachedFromEngine() {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        coreAd.answer(call, result, SplashAd.class, flutterPluginBinding, ApexAdxCoreAd.AdType.Splash, activity);
    }

    @Override
    public ApexAdxBaseAd getAdInstance(String uniqId) {
        return coreAd.getAdInstance(uniqId);
    }

    @Override
    public void setup(MethodChannel methodChannel, ApexAdxRequest request, Activity activity) {
        this.methodChannel = methodChannel;
        this.activity = activity;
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
        removeContainer();
        container = new FrameLayout(activity);
        activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashAd.show(container);
        return null;
    }

    public Object destroy(MethodCall call) {
        splashAd.destroy();
        removeContainer();
        return null;
    }
}
