package com.evvirio.apex_adx_plugin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.apex_adx_plugin.banner.BannerAd;
import com.evvirio.apex_adx_plugin.interstitial.InterstitialAd;
import com.velrilio.sdk.reward.WMRewardAd;
import com.velrilio.sdk.splash.WMSplashAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.LocalBinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewRegistry;

/** Plays the Flutter engine (attaches the plug-in) and Dart (calls the main channel). */
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("engine: activity " + activity.getClass().getSimpleName() + " started");
        LocalBinaryMessenger messenger = new LocalBinaryMessenger();
        ApexAdxAdsPlugin plugin = new ApexAdxAdsPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger, new PlatformViewRegistry()));
        plugin.onAttachedToActivity(() -> activity);
        System.out.println("engine: ApexAdxAdsPlugin attached to the engine and the activity");

        MethodChannel dart = new MethodChannel(messenger.peer(), ApexAdxAdsPlugin.CHANNEL);
        Map<String, Object> setup = new HashMap<>();
        setup.put("appId", "demo-app");
        setup.put("rewardId", "demo-reward");
        setup.put("interstitialId", "demo-interstitial");
        setup.put("fullScreenId", "demo-fullscreen");
        setup.put("userId", "demo-user");
        send(dart, "setup", setup);
        send(dart, "setGDPRStatus", Map.of("status", "1"));
        send(dart, "setupCsj", Map.of("appId", "demo-csj"));
        send(dart, "setBundleId", null);
        send(dart, "showSomething", null);
    }

    private static void send(MethodChannel dart, String method, Object args) {
        System.out.println("dart: " + method + " " + args);
        dart.invokeMethod(method, args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println("dart: " + method + " -> success(" + result + ")");
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println("dart: " + method + " -> error(" + errorCode + ", " + errorMessage + ")");
            }

            @Override
            public void notImplemented() {
                System.out.println("dart: " + method + " -> notImplemented");
            }
        });
    }

    /** Dart creates a banner and an interstitial on their channels, loads and shows them. */
    @Test
    public void bannerAndInterstitial() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocalBinaryMessenger messenger = new LocalBinaryMessenger();
        PlatformViewRegistry registry = new PlatformViewRegistry();
        ApexAdxAdsPlugin plugin = new ApexAdxAdsPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger, registry));
        plugin.onAttachedToActivity(() -> activity);
        System.out.println("engine: ApexAdxAdsPlugin attached to the engine and the activity");
        MethodChannel.MethodCallHandler printEvents = (call, result) -> {
            System.out.println("dart: event " + call.method + " " + call.arguments);
            result.success(null);
        };

        MethodChannel banner = new MethodChannel(messenger.peer(), BannerAd.CHANNEL);
        new MethodChannel(messenger.peer(), "com.apexadx/banner.banner-1").setMethodCallHandler(printEvents);
        send(banner, "create", Map.of("uniqId", "banner-1", "request", Map.of("pid", "demo-banner"), "width", 320.0, "height", 50.0));
        send(banner, "fetchAd", Map.of("uniqId", "banner-1"));
        send(banner, "isAvailable", Map.of("uniqId", "banner-1"));
        PlatformView view = registry.createView(activity, 1, "flutter_apex_adx_banner", Map.of("uniqId", "banner-1"));
        activity.setContentView(view.getView());
        System.out.println("engine: platform view flutter_apex_adx_banner shown, holding " + ((ViewGroup) view.getView()).getChildAt(0).getClass().getSimpleName());

        MethodChannel interstitial = new MethodChannel(messenger.peer(), InterstitialAd.CHANNEL);
        new MethodChannel(messenger.peer(), "com.apexadx/interstitial.inter-1").setMethodCallHandler(printEvents);
        send(interstitial, "create", Map.of("uniqId", "inter-1", "request", Map.of("pid", "demo-interstitial")));
        send(interstitial, "fetchAd", Map.of("uniqId", "inter-1"));
        send(interstitial, "isAvailable", Map.of("uniqId", "inter-1"));
        send(interstitial, "show", Map.of("uniqId", "inter-1"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("user: closes the interstitial");
        ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0).performClick();
    }

    @Test
    public void rewardedVideo() {
        AdDartSide dart = new AdDartSide(true);
        Map<String, Object> create = new HashMap<>();
        create.put("uniqId", "reward-ad");
        create.put("request", Map.of("pid", "demo-reward", "userId", "demo-user"));
        dart.call("com.apexadx/reward", "create", create);
        dart.listen("com.apexadx/reward.reward-ad");
        dart.call("com.apexadx/reward", "fetchAd", Map.of("uniqId", "reward-ad"));
        dart.call("com.apexadx/reward", "isAvailable", Map.of("uniqId", "reward-ad"));
        dart.call("com.apexadx/reward", "show", Map.of("uniqId", "reward-ad"));
        dart.log("engine: the video plays for " + WMRewardAd.PLAY_MILLIS + " ms");
        ShadowLooper.idleMainLooper(WMRewardAd.PLAY_MILLIS, TimeUnit.MILLISECONDS);
    }

    @Test
    public void splash() {
        AdDartSide dart = new AdDartSide(true);
        dart.call(ApexAdxAdsPlugin.CHANNEL, "setup", Map.of("appId", "demo-app"));
        Map<String, Object> create = new HashMap<>();
        create.put("uniqId", "splash-ad");
        create.put("request", Map.of("pid", "demo-splash"));
        create.put("title", "girigiri");
        create.put("desc", "demo app");
        dart.call("com.apexadx/splash", "create", create);
        dart.listen("com.apexadx/splash.splash-ad");
        dart.call("com.apexadx/splash", "fetchAd", Map.of("uniqId", "splash-ad"));
        dart.call("com.apexadx/splash", "show", Map.of("uniqId", "splash-ad"));
        ViewGroup content = dart.activity.findViewById(android.R.id.content);
        View ad = ((ViewGroup) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0)).getChildAt(0);
        dart.log("engine: splash over the content, ad " + ad.getLayoutParams().width + " x " + ad.getLayoutParams().height + " px");
        ShadowLooper.idleMainLooper(WMSplashAd.SHOW_MILLIS, TimeUnit.MILLISECONDS);
    }

    @Test
    public void nativeAd() {
        AdDartSide dart = new AdDartSide(true);
        Map<String, Object> create = new HashMap<>();
        create.put("uniqId", "native-ad");
        create.put("request", Map.of("pid", "demo-native"));
        create.put("width", 320.0);
        create.put("height", 180.0);
        dart.call("com.apexadx/native", "create", create);
        dart.listen("com.apexadx/native.native-ad");
        dart.call("com.apexadx/native", "fetchAd", Map.of("uniqId", "native-ad"));
        PlatformView view = dart.registry.createView(dart.activity, 1, "flutter_apex_adx_native", Map.of("uniqId", "native-ad"));
        View ad = ((ViewGroup) view.getView()).getChildAt(0);
        dart.log("engine: platform view flutter_apex_adx_native holds the ad, " + ad.getLayoutParams().width + " x " + ad.getLayoutParams().height + " px");
        view.dispose();
        dart.log("engine: platform view disposed");
    }
}
