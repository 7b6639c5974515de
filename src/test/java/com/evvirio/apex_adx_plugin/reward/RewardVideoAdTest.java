/*
 * Checks rewarded videos. After fetchAd and show, one view is added over the content, and the
 * play-end and reward events arrive only once the main looper's clock reaches
 * WMRewardAd.PLAY_MILLIS. An empty pid makes the load fail with code 9902 and the show fail with
 * 9903, while an unknown uniqId answers error.
 */
package com.evvirio.apex_adx_plugin.reward;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.evvirio.apex_adx_plugin.AdDartSide;
import com.velrilio.sdk.reward.WMRewardAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdTest {

    private static final String CHANNEL = "com.apexadx/reward";

    private static Map<String, Object> create(String uniqId, String pid) {
        Map<String, Object> args = new HashMap<>();
        args.put("uniqId", uniqId);
        args.put("request", Map.of("pid", pid));
        return args;
    }

    @Test
    public void rewardedVideoLoadsShowsOverTheActivityAndRewardsAfterThePlay() {
        AdDartSide dart = new AdDartSide(false);
        assertEquals(true, dart.call(CHANNEL, "create", create("r1", "reward-1")));
        dart.listen(CHANNEL + ".r1");
        ViewGroup content = dart.activity.findViewById(android.R.id.content);
        // The count is taken before show, so the check below proves show added exactly one view.
        int before = content.getChildCount();

        dart.call(CHANNEL, "fetchAd", Map.of("uniqId", "r1"));
        assertEquals(true, dart.call(CHANNEL, "isAvailable", Map.of("uniqId", "r1")));
        dart.call(CHANNEL, "show", Map.of("uniqId", "r1"));
        assertEquals(before + 1, content.getChildCount());
        // One millisecond short of the play time, only the load and play-start events have
        // arrived.
        ShadowLooper.idleMainLooper(WMRewardAd.PLAY_MILLIS - 1, TimeUnit.MILLISECONDS);
        assertEquals(List.of("onAdLoaded", "onAdPlayStart"), dart.events);
        // The load event carries the pid as its argument.
        assertEquals("reward-1", dart.eventArgs.get(0));

        // The last millisecond reaches PLAY_MILLIS, which fires play end and then reward.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(List.of("onAdLoaded", "onAdPlayStart", "onAdPlayEnd", "onAdRewarded"), dart.events);
        assertEquals(false, dart.call(CHANNEL, "isAvailable", Map.of("uniqId", "r1")));
    }

    @Test
    public void loadAndShowErrorsReachDartWithTheirCodesAndUnknownAdsAreErrors() {
        AdDartSide dart = new AdDartSide(false);
        assertEquals(true, dart.call(CHANNEL, "create", create("r2", "")));
        dart.listen(CHANNEL + ".r2");

        dart.call(CHANNEL, "fetchAd", Map.of("uniqId", "r2"));
        // Showing an ad that never loaded fails with code 9903.
        dart.call(CHANNEL, "show", Map.of("uniqId", "r2"));
        assertEquals(Arrays.asList("onAdFailedToLoad", "onAdFailedToShow"), dart.events);
        assertEquals("9902", ((Map<?, ?>) dart.eventArgs.get(0)).get("code"));
        assertEquals("9903", ((Map<?, ?>) dart.eventArgs.get(1)).get("code"));
        // No ad was created as "missing", so the call answers error with code -1.
        assertEquals("error -1", dart.call(CHANNEL, "show", Map.of("uniqId", "missing")));
    }
}
