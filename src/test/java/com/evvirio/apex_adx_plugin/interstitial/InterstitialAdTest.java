/*
 * Checks interstitials through their channel and per-ad event channel. One ad is loaded, shown and
 * closed by a click. Another reuses the ad preloaded by setup. Two more cover a load failure and a
 * show that fails after the activity is destroyed. The create helper listens before creating, and
 * every ad's events go into the same lists in order.
 */
package com.evvirio.apex_adx_plugin.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.evvirio.adx.ApexAdxPreviously;
import com.evvirio.apex_adx_plugin.AdDartSide;
import com.evvirio.apex_adx_plugin.ApexAdxAdsPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    private AdDartSide dart;

    /** Attaches the plug-in as the engine does; the Dart side calls the interstitial channel. */
    @Before
    public void attach() {
        dart = new AdDartSide(false);
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        assertEquals(true, create("i1", "inter-a"));
        call("fetchAd", "i1");
        assertEquals(true, call("isAvailable", "i1"));
        call("show", "i1");
        ViewGroup content = dart.activity.findViewById(android.R.id.content);
        ViewGroup adView = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        // Clicking the first child of the top view closes the ad.
        adView.getChildAt(0).performClick();

        // The single click produces both onInterstitialAdPlayEnd and onInterstitialAdClosed.
        assertEquals(List.of("onInterstitialAdLoadSuccess", "onInterstitialAdPlayStart", "onInterstitialAdPlayEnd", "onInterstitialAdClosed"), dart.events);
        // Once closed, the ad is no longer available.
        assertEquals(false, call("isAvailable", "i1"));
    }

    @Test
    public void thePreloadedInterstitialIsReused() {
        // setup preloads an interstitial for "inter-pre", the same pid used by i2 below.
        dart.call(ApexAdxAdsPlugin.CHANNEL, "setup", Map.of("appId", "app-1", "interstitialId", "inter-pre", "userId", "user-1"));
        assertTrue(ApexAdxPreviously.instance().getPrevInterstitialAd().isReady());

        create("i2", "inter-pre");
        call("fetchAd", "i2");
        call("show", "i2");
        // Without a click, only the load and play-start events arrive.
        assertEquals(List.of("onInterstitialAdLoadSuccess", "onInterstitialAdPlayStart"), dart.events);
        // Showing i2 used up the preloaded ad, which is no longer ready.
        assertFalse(ApexAdxPreviously.instance().getPrevInterstitialAd().isReady());
    }

    @Test
    public void loadErrorReachesDartWith9902AndFailedShowWith9903() {
        create("i3", "");
        call("fetchAd", "i3");
        create("i4", "inter-b");
        call("fetchAd", "i4");
        // Destroying the activity before show makes the loaded ad fail to show.
        dart.controller.destroy();
        call("show", "i4");

        // Both ads report into the same lists, so the play error is at index 2 of eventArgs.
        assertEquals(List.of("onInterstitialAdLoadError", "onInterstitialAdLoadSuccess", "onInterstitialAdPlayError"), dart.events);
        assertEquals("9902", ((Map<?, ?>) dart.eventArgs.get(0)).get("code"));
        assertEquals("9903", ((Map<?, ?>) dart.eventArgs.get(2)).get("code"));
    }

    private Object create(String uniqId, String pid) {
        dart.listen("com.apexadx/interstitial." + uniqId);
        return dart.call(InterstitialAd.CHANNEL, "create", Map.of("uniqId", uniqId, "request", Map.of("pid", pid)));
    }

    private Object call(String method, String uniqId) {
        return dart.call(InterstitialAd.CHANNEL, method, Map.of("uniqId", uniqId));
    }
}
