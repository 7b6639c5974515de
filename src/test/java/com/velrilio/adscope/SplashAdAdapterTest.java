/*
 * Tests SplashAdAdapter load and show into a FrameLayout container, and the failure when the
 * placement id is missing. server builds the server-side parameter map that the other adapter
 * tests share.
 */
package com.velrilio.adscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashAdAdapterTest {

    private final ReportRecorder reports = new ReportRecorder();

    @Test
    public void loadedSplashShowsInTheContainerUntilItCloses() {
        SplashAdAdapter adapter = new SplashAdAdapter();
        adapter.setReportListener(reports);
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());

        adapter.loadAd(RuntimeEnvironment.getApplication(), new HashMap<>(), server("p-1"));
        // Runs the posted load callback, so isReady is read after the load has reported.
        ShadowLooper.idleMainLooper();
        assertTrue(adapter.isReady());
        // Show puts exactly one ad view into the container; once the looper advances and the
        // splash closes, that view is removed again.
        adapter.showAd(container, new HashMap<>());
        assertEquals(1, container.getChildCount());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        assertEquals(Arrays.asList("callLoadSuccess", "callSplashAdShow", "callSplashAdClosed"), reports.calls);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void missingPlacementIdFailsWith141() {
        SplashAdAdapter adapter = new SplashAdAdapter();
        adapter.setReportListener(reports);

        // An empty server map has no placementId, so load fails at once with code 141 and isReady
        // stays false.
        adapter.loadAd(RuntimeEnvironment.getApplication(), new HashMap<>(), new HashMap<>());

        assertEquals(Collections.singletonList("callLoadFail"), reports.calls);
        assertEquals("141", reports.loadFailCode());
        assertFalse(adapter.isReady());
    }

    /**
     * Gives the placement id and a load_timeout of "3" as text; a test that needs other values
     * builds its own map.
     */
    static Map<String, Object> server(String placementId) {
        Map<String, Object> server = new HashMap<>();
        server.put("placementId", placementId);
        server.put("load_timeout", "3");
        return server;
    }
}
