/*
 * Runs one test that inits the network through AdapterProxy, then puts splash, interstitial,
 * reward and two native adapters through the same drive sequence: token, load, idle the main
 * looper so posted callbacks run, show, advance five seconds of looper time, report a win and
 * destroy. Each adapter's reports go to a listener that prints them and, for a single-argument
 * callLoadSuccess, keeps the loaded native ads in nativeAds, which the native show steps then
 * read. The Activity field must be set before any drive call, since drive and content both use it.
 */
package com.velrilio.adscope;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrilio.sdk.custom.WMAdapterReportListener;
import com.velrilio.sdk.custom.WMCustomAdapterBase;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.models.WMBidResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Plays the mediation SDK: it inits the BeiZi network through AdapterProxy, then drives each
 * adapter the way the SDK does and prints every report the adapter sends back.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterHostExample {

    /**
     * Prints each report with its arguments rendered by Arrays.toString; the proxy uses it
     * directly and drive wraps it.
     */
    private static final WMAdapterReportListener PRINT = (call, args) -> System.out.println("  <- " + call + " " + Arrays.toString(args));

    private Activity activity;
    /**
     * Replaced, not appended to, on each single-argument callLoadSuccess; the native show steps
     * read element 0, so they depend on the load having reported first.
     */
    private List<WMCustomNativeAdData> nativeAds = new ArrayList<>();

    @Test
    public void hostDrivesEachAdapter() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("initializeADN appId=demo-app");
        AdapterProxy proxy = new AdapterProxy();
        proxy.setReportListener(PRINT);
        // Init runs once, before the first adapter is driven.
        proxy.initializeADN(activity, map("appId", "demo-app"));

        SplashAdAdapter splash = new SplashAdAdapter();
        drive("splash", splash, () -> {
            splash.showAd(content(), new HashMap<>());
            // Taps the content view's last child, taken to be the view this show added.
            clickLastView();
        });
        InterstitialAdAdapter interstitial = new InterstitialAdAdapter();
        drive("interstitial", interstitial, () -> {
            interstitial.showAd(activity, new HashMap<>(), new HashMap<>());
            clickLastView();
        });
        RewardAdAdapter reward = new RewardAdAdapter();
        reward.setUserId("user-1");
        drive("reward", reward, () -> {
            reward.showAd(activity, new HashMap<>(), new HashMap<>());
            clickLastView();
        });

        NativeAdAdapter express = new NativeAdAdapter();
        // Type 0 loads an express ad: the ad data renders its own view, which the show step adds
        // to the window and clicks.
        express.setNativeAdType(0);
        drive("native express", express, () -> {
            WMCustomNativeAdData data = nativeAds.get(0);
            data.render();
            content().addView(data.getExpressAdView());
            data.getExpressAdView().performClick();
        });
        NativeAdAdapter unified = new NativeAdAdapter();
        // Type 1 loads a unified ad: the show step builds its own title view from the ad data and
        // binds it.
        unified.setNativeAdType(1);
        drive("native unified", unified, () -> {
            WMCustomNativeAdData data = nativeAds.get(0);
            TextView title = new TextView(activity);
            title.setText(data.getTitle());
            FrameLayout adRoot = new FrameLayout(activity);
            adRoot.addView(title);
            content().addView(adRoot);
            // Binding registers adRoot and the title for show and click reports; the title click
            // after it is what produces the click report.
            data.bindViewForInteraction(activity, adRoot, new ArrayList<>(Collections.singletonList(title)), null, null);
            data.bindImageViews(activity, Collections.singletonList(new ImageView(activity)), android.R.drawable.ic_menu_gallery);
            title.performClick();
        });
    }

    /**
     * Runs one adapter in a fixed order: isReady is read only after the looper has run the load
     * callbacks, and show runs only after load has reported.
     */
    private void drive(String name, WMCustomAdapterBase adapter, Runnable show) {
        System.out.println("== " + name);
        // A per-adapter listener, so a native load success can hand its ad list to the show step.
        adapter.setReportListener((call, args) -> {
            PRINT.onReport(call, args);
            // A callLoadSuccess with one argument is taken to carry the native ad list; the
            // unchecked cast relies on that.
            if (call.equals("callLoadSuccess") && args.length == 1) {
                nativeAds = (List<WMCustomNativeAdData>) args[0];
            }
        });
        System.out.println("getBiddingToken -> " + adapter.getBiddingToken(activity, null, map("placementId", "p-" + name)));
        // load_timeout is given as the text "3", the same value SplashAdAdapterTest.server uses.
        adapter.loadAd(activity, new HashMap<>(), map("placementId", "p-" + name, "load_timeout", "3"));
        // Runs the load callbacks posted to the main looper, so the load has reported before
        // isReady is read.
        ShadowLooper.idleMainLooper();
        System.out.println("isReady -> " + adapter.isReady() + ", show");
        show.run();
        // Advances looper time by five seconds so timed show events, such as a close, fire before
        // the bid result and destroy.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        System.out.println("notifyBiddingResult(win, 120), destroyAd");
        adapter.notifyBiddingResult(new WMBidResult(true, "120", null));
        adapter.destroyAd();
    }

    private void clickLastView() {
        // With no children the index is -1, getChildAt returns null and performClick throws.
        content().getChildAt(content().getChildCount() - 1).performClick();
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Builds a map from alternating keys and values: map("a", 1, "b", 2) gives {a=1, b=2}; keys
     * must be Strings and an odd count throws ArrayIndexOutOfBoundsException at the last key.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
