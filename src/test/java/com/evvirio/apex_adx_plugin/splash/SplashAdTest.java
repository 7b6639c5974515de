/*
 * Checks splash ads on a fixed screen size. A titled splash shows an ad view sized to the screen
 * less a band, followed by title and description text views. It closes after
 * WMSplashAd.SHOW_MILLIS and removes its container. An untitled splash leaves the ad view at
 * MATCH_PARENT with no text views, and showing before a load fails with 9903 without adding
 * anything over the content.
 */
package com.evvirio.apex_adx_plugin.splash;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.apex_adx_plugin.AdDartSide;
import com.evvirio.apex_adx_plugin.ApexAdxAdsPlugin;
import com.velrilio.sdk.splash.WMSplashAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The qualifiers fix the screen at 360 x 640 dp at xxhdpi, so the pixel sizes asserted below stay
 * the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SplashAdTest {

    private static final String CHANNEL = "com.apexadx/splash";

    /**
     * The description is added only with a title, so a null title leaves out both.
     */
    private static Map<String, Object> create(String uniqId, String pid, String title) {
        Map<String, Object> args = new HashMap<>();
        args.put("uniqId", uniqId);
        args.put("request", Map.of("pid", pid));
        if (title != null) {
            args.put("title", title);
            args.put("desc", "Watch more");
        }
        return args;
    }

    /** The splash's view: the last child of the container that SplashAd put over the content. */
    private static LinearLayout splashView(AdDartSide dart) {
        ViewGroup content = dart.activity.findViewById(android.R.id.content);
        // show adds its container as the content frame's last child.
        ViewGroup container = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        return (LinearLayout) container.getChildAt(0);
    }

    @Test
    public void splashWithTitleShowsOverTheContentBelowFullHeightWithTitleAndDescThenCloses() {
        AdDartSide dart = new AdDartSide(false);
        // Setup with an appId runs first here, while the untitled tests show a splash without it.
        dart.call(ApexAdxAdsPlugin.CHANNEL, "setup", Map.of("appId", "app-1"));
        assertEquals(true, dart.call(CHANNEL, "create", create("s1", "splash-1", "Girigiri")));
        dart.listen(CHANNEL + ".s1");
        ViewGroup content = dart.activity.findViewById(android.R.id.content);
        int before = content.getChildCount();

        dart.call(CHANNEL, "fetchAd", Map.of("uniqId", "s1"));
        assertEquals(true, dart.call(CHANNEL, "isAvailable", Map.of("uniqId", "s1")));
        dart.call(CHANNEL, "show", Map.of("uniqId", "s1"));
        LinearLayout splash = splashView(dart);
        // 1080 x 1920 pixels at density 3, a 24 dp (72 px) status bar, less dip2Px(100) = 300.
        assertEquals(1080, splash.getChildAt(0).getLayoutParams().width);
        assertEquals(1920 + 72 - 300, splash.getChildAt(0).getLayoutParams().height);
        // The title and description text views follow the ad view, in that order.
        assertEquals("Girigiri", ((TextView) splash.getChildAt(1)).getText().toString());
        assertEquals("Watch more", ((TextView) splash.getChildAt(2)).getText().toString());

        ShadowLooper.idleMainLooper(WMSplashAd.SHOW_MILLIS, TimeUnit.MILLISECONDS);
        assertEquals(List.of("onAdLoaded", "onAdShown", "onAdClosed"), dart.events);
        // After SHOW_MILLIS the splash closes and its container is removed, so the child count
        // returns to its earlier value.
        assertEquals(before, content.getChildCount());
    }

    @Test
    public void splashWithoutTitleLeavesTheSizeUnset() {
        AdDartSide dart = new AdDartSide(false);
        assertEquals(true, dart.call(CHANNEL, "create", create("s2", "splash-2", null)));
        dart.call(CHANNEL, "fetchAd", Map.of("uniqId", "s2"));
        dart.call(CHANNEL, "show", Map.of("uniqId", "s2"));

        LinearLayout splash = splashView(dart);
        // Without a title, the ad view keeps MATCH_PARENT in both directions.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getChildAt(0).getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getChildAt(0).getLayoutParams().height);
        // No title or description views are added.
        assertEquals(1, splash.getChildCount());
    }

    @Test
    public void splashShownBeforeItLoadsFailsWith9903AndLeavesNothingOverTheContent() {
        AdDartSide dart = new AdDartSide(false);
        dart.call(CHANNEL, "create", create("s3", "splash-3", null));
        dart.listen(CHANNEL + ".s3");
        ViewGroup content = dart.activity.findViewById(android.R.id.content);
        int before = content.getChildCount();

        // show comes without fetchAd, so the ad has not loaded.
        dart.call(CHANNEL, "show", Map.of("uniqId", "s3"));
        assertEquals(List.of("onAdFailedToShow"), dart.events);
        assertEquals("9903", ((Map<?, ?>) dart.eventArgs.get(0)).get("code"));
        // A failed show leaves no container over the content.
        assertEquals(before, content.getChildCount());
    }
}
