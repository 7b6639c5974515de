/*
 * Checks banners from create to dispose. fetchAd sends its load event on the banner's own channel.
 * A platform view built for the uniqId takes the banner view, reports it shown once attached to
 * the window, and lets go of it on dispose. Further tests cover a second platform view taking the
 * banner, a method the channel lacks, and a load failure. The create helper always listens first,
 * so each test's events start empty.
 */
package com.evvirio.apex_adx_plugin.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.evvirio.apex_adx_plugin.AdDartSide;
import com.evvirio.apex_adx_plugin.interstitial.InterstitialAd;
import com.velrilio.sdk.banner.WMBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import io.flutter.plugin.platform.PlatformView;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    private AdDartSide dart;

    /** Attaches the plug-in as the engine does; the Dart side calls the banner channel. */
    @Before
    public void attach() {
        dart = new AdDartSide(false);
    }

    @Test
    public void bannerLoadsAndShowsThroughThePlatformView() {
        assertEquals(true, create("b1", "banner-1"));
        call("fetchAd", "b1");
        assertEquals("onAdLoadSuccess", dart.events.get(0));
        // The load success event carries the pid as its argument.
        assertEquals("banner-1", dart.eventArgs.get(0));
        assertEquals(true, call("isAvailable", "b1"));

        PlatformView view = dart.registry.createView(dart.activity, 1, "flutter_apex_adx_banner", Map.of("uniqId", "b1"));
        ViewGroup container = (ViewGroup) view.getView();
        assertTrue(container.getChildAt(0) instanceof WMBannerView);
        // onAdShown arrives only after the container joins the activity's window, not when the
        // platform view is built.
        dart.activity.setContentView(container);
        assertEquals("onAdShown", dart.events.get(1));

        view.dispose();
        // Disposing removes the banner, leaving the container empty.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aSecondPlatformViewTakesTheBannerFromTheFirst() {
        create("b3", "banner-3");
        call("fetchAd", "b3");
        ViewGroup first = (ViewGroup) dart.registry.createView(dart.activity, 1, "flutter_apex_adx_banner", Map.of("uniqId", "b3")).getView();
        // An Android view has one parent, so placing the banner in the second container removes it
        // from the first.
        ViewGroup second = (ViewGroup) dart.registry.createView(dart.activity, 2, "flutter_apex_adx_banner", Map.of("uniqId", "b3")).getView();

        assertEquals(0, first.getChildCount());
        assertTrue(second.getChildAt(0) instanceof WMBannerView);
    }

    @Test
    public void aMethodTheBannerLacksIsNotImplementedAndAFailingCallAnswersError() {
        create("b4", "banner-4");
        // The banner channel has no show, so it answers notImplemented rather than error.
        call("show", "b4");
        assertEquals("notImplemented", dart.replyKind);

        dart.call(InterstitialAd.CHANNEL, "create", Map.of("uniqId", "i9", "request", Map.of("pid", "inter-9")));
        // With an options value of "x", show fails, and a failing call answers error with code -1.
        assertEquals("error -1", dart.call(InterstitialAd.CHANNEL, "show", Map.of("uniqId", "i9", "options", "x")));
    }

    @Test
    public void loadErrorReachesDartWithCode9902() {
        // An empty pid makes the load fail.
        create("b2", "");
        call("fetchAd", "b2");
        assertEquals("onAdLoadError", dart.events.get(0));
        // The error argument is a map whose "code" entry is the string "9902", not a number.
        assertEquals("9902", ((Map<?, ?>) dart.eventArgs.get(0)).get("code"));
        assertEquals(false, call("isAvailable", "b2"));
    }

    private Object create(String uniqId, String pid) {
        dart.listen("com.apexadx/banner." + uniqId);
        return dart.call(BannerAd.CHANNEL, "create", Map.of("uniqId", uniqId, "request", Map.of("pid", pid), "width", 320.0, "height", 50.0));
    }

    private Object call(String method, String uniqId) {
        return dart.call(BannerAd.CHANNEL, method, Map.of("uniqId", uniqId));
    }
}
