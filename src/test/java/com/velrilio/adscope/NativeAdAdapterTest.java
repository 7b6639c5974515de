/*
 * Tests NativeAdAdapter for both native types, and BzNativeUnifiedAdData on its own. load builds
 * an adapter on the shared ReportRecorder and starts the load; callers idle the main looper before
 * loadedData takes the first ad from the list in the callLoadSuccess report. Type 0 gives an
 * express ad whose view the ad data renders, type 1 a unified ad the app binds its own views to,
 * and another type or a destroyed ad fails the load with an internal code.
 */
package com.velrilio.adscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beizi.fusion.NativeUnifiedAd;
import com.beizi.fusion.VideoAdResponse;
import com.velrilio.sdk.custom.WMCustomNativeAdData;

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

@RunWith(RobolectricTestRunner.class)
public class NativeAdAdapterTest {

    private final ReportRecorder reports = new ReportRecorder();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Starts the load without idling the looper, so a test can act on the adapter, such as
     * destroying it, before the response arrives.
     */
    private NativeAdAdapter load(int nativeAdType) {
        NativeAdAdapter adapter = new NativeAdAdapter();
        adapter.setReportListener(reports);
        adapter.setNativeAdType(nativeAdType);
        adapter.loadAd(activity, new HashMap<>(), SplashAdAdapterTest.server("p-1"));
        return adapter;
    }

    @SuppressWarnings("unchecked")
    private WMCustomNativeAdData loadedData() {
        // Needs a callLoadSuccess report to exist; element 0 of its list is the single ad the
        // tests use.
        return ((List<WMCustomNativeAdData>) reports.arg("callLoadSuccess")).get(0);
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void expressAdRendersTheBeiZiViewThatReportsShowAndClick() {
        NativeAdAdapter adapter = load(0);
        ShadowLooper.idleMainLooper();
        WMCustomNativeAdData data = loadedData();

        data.render();
        // The rendered view arrives as the argument of callNativeAdRenderSuccess; adding it to the
        // window and clicking it produce the show and click reports.
        View adView = (View) reports.arg("callNativeAdRenderSuccess");
        content().addView(adView);
        adView.performClick();

        assertTrue(adapter.isExpressRender());
        // The data's origin object is that same rendered view.
        assertSame(adView, data.getOriginNativeAdData());
        assertEquals(Arrays.asList("callLoadSuccess", "callNativeAdRenderSuccess", "callNativeAdShow", "callNativeAdClick"), reports.calls);
    }

    @Test
    public void unifiedAdWrapsTheAppViewsAndReportsShowAndClick() {
        load(1);
        ShadowLooper.idleMainLooper();
        WMCustomNativeAdData data = loadedData();
        FrameLayout adRoot = new FrameLayout(activity);
        TextView title = new TextView(activity);
        adRoot.addView(title);
        content().addView(adRoot);

        // Binding wraps adRoot in a container placed where adRoot was, so adRoot's grandparent is
        // still the content view; the title in the click list is what reports the click.
        data.bindViewForInteraction(activity, adRoot, new ArrayList<>(Collections.singletonList(title)), null, null);
        title.performClick();

        // The unified ad's title is expected to equal the placement id "p-1".
        assertEquals("p-1", data.getTitle());
        assertSame(adRoot.getParent().getParent(), content());
        assertEquals(Arrays.asList("callLoadSuccess", "callNativeAdShow", "callNativeAdClick"), reports.calls);
    }

    @Test
    public void videoAdBoundForInteractionThenMediaShowsItsVideoInTheMediaLayout() {
        // Built straight from a VideoAdResponse, with no adapter or load, to test the binding
        // order by itself.
        VideoAdResponse response = new VideoAdResponse(activity);
        BzNativeUnifiedAdData data = new BzNativeUnifiedAdData(response);
        FrameLayout adRoot = new FrameLayout(activity);
        FrameLayout media = new FrameLayout(activity);
        adRoot.addView(media);
        content().addView(adRoot);

        data.bindViewForInteraction(activity, adRoot, new ArrayList<>(), null, null);
        // Media is bound after interaction here; the asserts check that the response's container
        // wraps adRoot and that its video view becomes the media layout's first child.
        data.bindMediaView(activity, media);

        assertSame(response.getViewContainer(), adRoot.getParent());
        assertSame(response.videoView, media.getChildAt(0));
    }

    @Test
    public void nativeTypeOtherThan0Or1FailsWith144() {
        // No looper idle is needed: a type other than 0 or 1 fails inside loadAd with code 144.
        load(2);

        assertEquals(Collections.singletonList("callLoadFail"), reports.calls);
        assertEquals("144", reports.loadFailCode());
    }

    @Test
    public void unifiedResponseOfAnAdNoLongerLoadedFailsWith143() {
        // Destroying the channel ad before the looper delivers the response makes that response
        // arrive for an ad no longer loaded, which fails the load with code 143.
        NativeAdAdapter adapter = load(1);
        ((NativeUnifiedAd) adapter.getChannelObject()).destroy();
        ShadowLooper.idleMainLooper();

        assertEquals(Collections.singletonList("callLoadFail"), reports.calls);
        assertEquals("143", reports.loadFailCode());
    }
}
