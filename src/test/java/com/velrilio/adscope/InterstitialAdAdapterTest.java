/*
 * Drives InterstitialAdAdapter through load and show with recorded reports, checking the report
 * order for a client-bid load and the failure code for an unsupported ad type. Loads use
 * SplashAdAdapterTest.server for the placement map and idle the main looper so posted callbacks
 * run.
 */
package com.velrilio.adscope;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdAdapterTest {

    private final ReportRecorder reports = new ReportRecorder();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void clientBidPriceComesBeforeLoadSuccessThenTheAdShows() {
        InterstitialAdAdapter adapter = new InterstitialAdAdapter();
        adapter.setReportListener(reports);
        // Bidding type 1 makes the adapter report its price with callLoadBiddingSuccess ahead of
        // callLoadSuccess.
        adapter.setBiddingType(1);
        adapter.setInterstitialAdType(2);

        adapter.loadAd(activity, new HashMap<>(), SplashAdAdapterTest.server("p-1"));
        ShadowLooper.idleMainLooper();
        adapter.showAd(activity, new HashMap<>(), new HashMap<>());
        // Five seconds of looper time let the shown ad close with no further calls, giving
        // callVideoAdClosed.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        assertEquals(Arrays.asList("callLoadBiddingSuccess", "callLoadSuccess", "callVideoAdShow", "callVideoAdClosed"), reports.calls);
    }

    @Test
    public void interstitialTypeOtherThan0Or2FailsWith144() {
        InterstitialAdAdapter adapter = new InterstitialAdAdapter();
        adapter.setReportListener(reports);
        // Type 1 is neither of the accepted types 0 and 2, so the load fails with code 144 and
        // nothing else is reported.
        adapter.setInterstitialAdType(1);

        adapter.loadAd(activity, new HashMap<>(), SplashAdAdapterTest.server("p-1"));
        ShadowLooper.idleMainLooper();

        assertEquals(Collections.singletonList("callLoadFail"), reports.calls);
        assertEquals("144", reports.loadFailCode());
    }
}
