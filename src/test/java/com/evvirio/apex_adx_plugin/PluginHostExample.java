/*
 * Runs whole plug-in sessions with printing on and no assertions, so the console shows each Dart
 * call with its reply, each event on an ad channel, and what the engine and user do. The sessions
 * cover setup with the main channel's other methods, a banner in a platform view beside an
 * interstitial that is shown and closed, and a rewarded video played to its end. They also cover a
 * splash shown until it times out and a native ad put into a platform view and then disposed. Each
 * ad's listen runs before its fetchAd, so its load events are caught.
 */
package com.evvirio.apex_adx_plugin;

import android.view.View;
import android.view.ViewGroup;

import com.evvirio.apex_adx_plugin.banner.BannerAd;
import com.evvirio.apex_adx_plugin.interstitial.InterstitialAd;
import com.velrilio.sdk.reward.WMRewardAd;
import com.velrilio.sdk.splash.WMSplashAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.flutter.plugin.platform.PlatformView;

/** Plays the Flutter engine (attaches the plug-in) and Dart (calls the main channel). */
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {

    @Test
    public void run() {
        AdDartSide dart = new AdDartSide(true);
        // These engine lines only print, since the activity setup and the attach already happened
        // in the AdDartSide constructor.
        dart.log("engine: activity " + dart.activity.getClass().getSimpleName() + " started");
        dart.log("engine: ApexAdxAdsPlugin attached to the engine and the activity");

        Map<String, Object> setup = new HashMap<>();
        setup.put("appId", "demo-app");
        setup.put("rewardId", "demo-reward");
        setup.put("interstitialId", "demo-interstitial");
        setup.put("fullScreenId", "demo-fullscreen");
        setup.put("userId", "demo-user");
        dart.call(ApexAdxAdsPlugin.CHANNEL, "setup", setup);
        dart.call(ApexAdxAdsPlugin.CHANNEL, "setGDPRStatus", Map.of("status", "1"));
        dart.call(ApexAdxAdsPlugin.CHANNEL, "setupCsj", Map.of("appId", "demo-csj"));
        dart.call(ApexAdxAdsPlugin.CHANNEL, "setBundleId", null);
        // The main channel has no such method, so this line prints the notImplemented reply.
        dart.call(ApexAdxAdsPlugin.CHANNEL, "showSomething", null);
    }

    /** Dart creates a banner and an interstitial on their channels, loads and shows them. */
    @Test
    public void bannerAndInterstitial() {
        AdDartSide dart = new AdDartSide(true);
        dart.log("engine: ApexAdxAdsPlugin attached to the engine and the activity");

        // Listening before create means no event on the banner's own channel is missed.
        dart.listen("com.apexadx/banner.banner-1");
        dart.call(BannerAd.CHANNEL, "create", Map.of("uniqId", "banner-1", "request", Map.of("pid", "demo-banner"), "width", 320.0, "height", 50.0));
        dart.call(BannerAd.CHANNEL, "fetchAd", Map.of("uniqId", "banner-1"));
        dart.call(BannerAd.CHANNEL, "isAvailable", Map.of("uniqId", "banner-1"));
        // The factory finds the banner by uniqId, so it must be the same one given to create.
        PlatformView view = dart.registry.createView(dart.activity, 1, "flutter_apex_adx_banner", Map.of("uniqId", "banner-1"));
        // Attaching the view puts the banner in a window, which is when BannerAdTest sees
        // onAdShown sent.
        dart.activity.setContentView(view.getView());
        dart.log("engine: platform view flutter_apex_adx_banner shown, holding " + ((ViewGroup) view.getView()).getChildAt(0).getClass().getSimpleName());

        dart.listen("com.apexadx/interstitial.inter-1");
        dart.call(InterstitialAd.CHANNEL, "create", Map.of("uniqId", "inter-1", "request", Map.of("pid", "demo-interstitial")));
        dart.call(InterstitialAd.CHANNEL, "fetchAd", Map.of("uniqId", "inter-1"));
        dart.call(InterstitialAd.CHANNEL, "isAvailable", Map.of("uniqId", "inter-1"));
        dart.call(InterstitialAd.CHANNEL, "show", Map.of("uniqId", "inter-1"));
        // show places the interstitial as the last child of the content frame.
        ViewGroup content = dart.activity.findViewById(android.R.id.content);
        // Clicking the first child of that top view closes the ad, and InterstitialAdTest sees
        // onInterstitialAdPlayEnd and onInterstitialAdClosed follow it.
        dart.log("user: closes the interstitial");
        ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0).performClick();
    }

    @Test
    public void rewardedVideo() {
        AdDartSide dart = new AdDartSide(true);
        Map<String, Object> create = new HashMap<>();
        create.put("uniqId", "reward-ad");
        create.put("request", Map.of("pid", "demo-reward", "userId", "demo-user"));
        dart.call("com.apexadx/reward", "create", create);
        // The listener comes after create but before fetchAd, which is still early enough for
        // every event this ad sends.
        dart.listen("com.apexadx/reward.reward-ad");
        dart.call("com.apexadx/reward", "fetchAd", Map.of("uniqId", "reward-ad"));
        dart.call("com.apexadx/reward", "isAvailable", Map.of("uniqId", "reward-ad"));
        dart.call("com.apexadx/reward", "show", Map.of("uniqId", "reward-ad"));
        dart.log("engine: the video plays for " + WMRewardAd.PLAY_MILLIS + " ms");
        // Robolectric's main looper does not run delayed work by itself, so the play-end and
        // reward events fire only once its clock is moved forward by the play time.
        ShadowLooper.idleMainLooper(WMRewardAd.PLAY_MILLIS, TimeUnit.MILLISECONDS);
    }

    @Test
    public void splash() {
        AdDartSide dart = new AdDartSide(true);
        // Setup with only an appId runs first, as in SplashAdTest's titled case.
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
        // The content frame's last child is the splash container. Its first child is the splash
        // layout, whose first child is the ad view measured below.
        View ad = ((ViewGroup) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0)).getChildAt(0);
        dart.log("engine: splash over the content, ad " + ad.getLayoutParams().width + " x " + ad.getLayoutParams().height + " px");
        // Moving the clock by SHOW_MILLIS lets the splash run its time and close.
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
        // Like a banner, the native ad is placed only into a platform view built for its uniqId.
        PlatformView view = dart.registry.createView(dart.activity, 1, "flutter_apex_adx_native", Map.of("uniqId", "native-ad"));
        View ad = ((ViewGroup) view.getView()).getChildAt(0);
        dart.log("engine: platform view flutter_apex_adx_native holds the ad, " + ad.getLayoutParams().width + " x " + ad.getLayoutParams().height + " px");
        // Disposing takes the ad out of the container, as NativeAdTest checks.
        view.dispose();
        dart.log("engine: platform view disposed");
    }
}
