/*
 * Drives RewardAdAdapter from load through show, five seconds of looper time and destroy, then
 * checks that a played-out video reports completion and reward before the close, and that the
 * adapter is no longer ready once destroyed.
 */
package com.velrilio.adscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RewardAdAdapterTest {

    @Test
    public void playedOutVideoRewardsBeforeClosing() {
        ReportRecorder reports = new ReportRecorder();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardAdAdapter adapter = new RewardAdAdapter();
        adapter.setReportListener(reports);
        // The user id is set before load, as the host example also does.
        adapter.setUserId("user-1");

        adapter.loadAd(activity, new HashMap<>(), SplashAdAdapterTest.server("p-1"));
        ShadowLooper.idleMainLooper();
        adapter.showAd(activity, new HashMap<>(), new HashMap<>());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        adapter.destroyAd();

        assertEquals(Arrays.asList("callLoadSuccess", "callVideoAdShow", "callVideoAdPlayComplete",
                "callVideoAdReward", "callVideoAdClosed"), reports.calls);
        // The reward report carries Boolean true as its first argument.
        assertEquals(true, reports.arg("callVideoAdReward"));
        // isReady is false after destroyAd, even though the ad had loaded.
        assertFalse(adapter.isReady());
    }
}
