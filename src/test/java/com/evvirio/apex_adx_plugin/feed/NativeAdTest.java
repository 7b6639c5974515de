/*
 * Checks native ads. create takes a width and height, fetchAd loads the ad, and a platform view
 * built for the uniqId holds the ad at the requested size until dispose empties it. Without a
 * width, create answers false and builds no ad, so a later fetchAd is an error.
 */
package com.evvirio.apex_adx_plugin.feed;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.evvirio.apex_adx_plugin.AdDartSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.platform.PlatformView;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    private static final String CHANNEL = "com.apexadx/native";

    /**
     * The height is added only together with a width, so a null width leaves both out.
     */
    private static Map<String, Object> create(String uniqId, Double width) {
        Map<String, Object> args = new HashMap<>();
        args.put("uniqId", uniqId);
        args.put("request", Map.of("pid", "native-1"));
        if (width != null) {
            args.put("width", width);
            args.put("height", 180.0);
        }
        return args;
    }

    @Test
    public void nativeAdShowsInItsPlatformViewAtTheRequestedSize() {
        AdDartSide dart = new AdDartSide(false);
        assertEquals(true, dart.call(CHANNEL, "create", create("n1", 320.5)));
        // Listening after create is enough, since the first event comes from fetchAd.
        dart.listen(CHANNEL + ".n1");
        dart.call(CHANNEL, "fetchAd", Map.of("uniqId", "n1"));
        assertEquals(true, dart.call(CHANNEL, "isAvailable", Map.of("uniqId", "n1")));

        PlatformView view = dart.registry.createView(dart.activity, 1, "flutter_apex_adx_native", Map.of("uniqId", "n1"));
        ViewGroup container = (ViewGroup) view.getView();
        View ad = container.getChildAt(0);
        // A requested width of 320.5 arrives in the layout params as 320, and a height of 180.0 as
        // 180.
        assertEquals(320, ad.getLayoutParams().width);
        assertEquals(180, ad.getLayoutParams().height);
        // onAdShown comes when the ad is placed in the platform view, without the view being
        // attached to a window.
        assertEquals(List.of("onAdLoaded", "onAdShown"), dart.events);

        view.dispose();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void nativeCreateWithoutWidthBuildsNoAd() {
        AdDartSide dart = new AdDartSide(false);
        assertEquals(false, dart.call(CHANNEL, "create", create("n2", null)));
        // No ad was built for n2, so fetchAd answers error with code -1.
        assertEquals("error -1", dart.call(CHANNEL, "fetchAd", Map.of("uniqId", "n2")));
    }
}
