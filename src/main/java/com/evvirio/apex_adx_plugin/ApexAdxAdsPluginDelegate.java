/*
 * Bridges Flutter method calls to the ad SDKs. The constructor stores the plugin binding and the
 * activity. onAttachedToActivity then builds one handler each for reward, interstitial, splash,
 * banner and native ads, attaches each to the engine, and registers platform view factories backed
 * by the banner and native handlers. onDetachedFromActivity detaches those same five handlers.
 * onMethodCall answers the plugin-wide calls: setup initializes ApexAdx and starts preloading,
 * setGDPRStatus records consent, setupCsj starts TTAdSdk and reports the outcome, and setBundleId
 * only acknowledges. onAttachedToActivity must run before onDetachedFromActivity, because the
 * latter uses the handlers the former creates.
 */
package com.evvirio.apex_adx_plugin;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.evvirio.adx.ApexAdx;
import com.evvirio.adx.enums.ConsentStatus;
import com.evvirio.adx.utils.ApexAdxLog;
import com.evvirio.apex_adx_plugin.banner.BannerAd;
import com.evvirio.apex_adx_plugin.feed.NativeAd;
import com.evvirio.apex_adx_plugin.interstitial.InterstitialAd;
import com.evvirio.apex_adx_plugin.reward.RewardVideoAd;
import com.evvirio.apex_adx_plugin.splash.SplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewRegistry;

/**
 *  插件配置代理类
 */
public class ApexAdxAdsPluginDelegate implements MethodChannel.MethodCallHandler {
    /**
     * Binding kept from the constructor; every ad handler receives it, and it supplies the
     * platform view registry below.
     */
    private FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
    private RewardVideoAd rewardVideoAd;
    private InterstitialAd interstitialAd;
    private SplashAd splashAd;
    private BannerAd bannerAd;
    private NativeAd nativeAd;
    private final String TAG = "ApexAdxAdsPlugin";
    /**
     * Activity given at construction; onAttachedToActivity ignores its binding argument and uses
     * this one, and setup takes its application context.
     */
    private Activity activity;


    /**
     *  构建 TTAdSdk 初始化配置
     */
    private static TTAdConfig buildConfig(String appId) {
        // Mediation and multi-process support are always enabled; appId comes from the setupCsj
        // call's argument.
        return new TTAdConfig.Builder()
                .appId(appId)
                .useMediation(true)
                .supportMultiProcess(true)
                .build();
    }

    public ApexAdxAdsPluginDelegate(FlutterPlugin.FlutterPluginBinding flutterPluginBinding, Activity activity) {
        this.activity = activity;
        this.flutterPluginBinding = flutterPluginBinding;
    }
    /**
     *  配置激励视频、插屏、开屏、横幅（Banner）以及原生（Native）广告
     */
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // Each handler gets the same activity and binding, and is attached right after it is
        // built, so all five are attached before the view factories are registered.
        rewardVideoAd = new RewardVideoAd(activity, this.flutterPluginBinding);
        rewardVideoAd.onAttachedToEngine();
        interstitialAd = new InterstitialAd(activity, this.flutterPluginBinding);
        interstitialAd.onAttachedToEngine();
        splashAd = new SplashAd(activity, this.flutterPluginBinding);
        splashAd.onAttachedToEngine();
        bannerAd = new BannerAd(activity, this.flutterPluginBinding);
        bannerAd.onAttachedToEngine();
        nativeAd = new NativeAd(activity, this.flutterPluginBinding);
        nativeAd.onAttachedToEngine();
        // The view type strings must match what the Flutter side requests; each factory is backed
        // by a handler built above, so this must follow their creation.
        PlatformViewRegistry registry = this.flutterPluginBinding.getPlatformViewRegistry();
        // Register the ApexAdxNativeAdViewFactory
        registry.registerViewFactory("flutter_apex_adx_banner", new ApexAdxNativeAdViewFactory("flutter_apex_adx_banner", bannerAd, activity));
        registry.registerViewFactory("flutter_apex_adx_native", new ApexAdxNativeAdViewFactory("flutter_apex_adx_native", nativeAd, activity));
    }

    public void onDetachedFromActivity() {
        // Relies on onAttachedToActivity having run; before that these fields are null.
        rewardVideoAd.onDetachedFromEngine();
        interstitialAd.onDetachedFromEngine();
        splashAd.onDetachedFromEngine();
        bannerAd.onDetachedFromEngine();
        nativeAd.onDetachedFromEngine();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Each branch answers and returns; a name matching none falls through to notImplemented.
        if (call.method.equals("setup")) {
            // 初始化方法，从调用参数中提取多广告的应用程序ID
            String multiAppId = call.argument("appId");
            String rewardId = call.argument("rewardId");
            String interstitialId = call.argument("interstitialId");
            String fullScreenId = call.argument("fullScreenId");
            String userId = call.argument("userId");
            // Stores the shared application context before the SDK starts, so later
            // ApexAdxApp.getContext calls see it; the cast below requires the application context
            // to be an Application.
            ApexAdxApp.getInstance().setContext(activity.getApplicationContext());

            ApexAdx apexAdx = ApexAdx.getInstance();
            // These switches are set before initialize is called.
            apexAdx.setAdultContentEnabled(true);
            apexAdx.setPersonalizedAdvertisingEnabled(true);
            apexAdx.setDebugEnabled(false);
            apexAdx.initialize((Application) activity.getApplicationContext(), multiAppId);
            // 记录初始化好的参数
            ApexAdxLog.d("rewardId: " + rewardId);
            ApexAdxLog.d("interstitialId: " + interstitialId);
            ApexAdxLog.d("fullScreenId: " + fullScreenId);
            ApexAdxLog.d("userId: " + userId);
            // Preloading starts only after initialize, with the ids exactly as sent, null where an
            // argument was absent.
            ApexAdxAdPrevLoad.instance().startAdPrevLoad(rewardId, interstitialId, fullScreenId, userId, activity);
            // Answers at once, without waiting for the preload to finish.
            result.success(null);
            return;
        }
        if (call.method.equals("setGDPRStatus")) {
            String status = call.argument("status");
            Log.d("ApexAdxLog", "GDPR status: " + status);
            // Only the exact string "1" sets ACCEPT; any other value, null included, leaves the
            // status as it was but still answers success.
            if("1".equals(status)){
                ApexAdx.getInstance().setGDPRStatus(ConsentStatus.ACCEPT);
            }

            result.success(null);
            return;
        }
        if (call.method.equals("setupCsj")) {
            String appId = call.argument("appId");
            Log.d(TAG, "csj appId: " + appId);
            TTAdSdk.init(activity.getApplicationContext(), buildConfig(appId));
            // The result is answered later from this callback, true on success and false on fail,
            // never as an error; the return below leaves it pending until then.
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    Log.d(TAG, "success: " + TTAdSdk.isSdkReady());
                    result.success(true);
                }

                @Override
                public void fail(int code, String msg) {
                    Log.d(TAG, "fail:  code = " + code + " msg = " + msg);
                    result.success(false);
                }
            });
            return;
        }
        if (call.method.equals("setBundleId")) {
            // Acknowledges the call without using any argument.
            result.success(null);
            return;
        }
        result.notImplemented();
    }

}
