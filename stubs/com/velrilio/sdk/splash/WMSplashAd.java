package com.velrilio.sdk.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import standin.StandInViews;

import java.util.Map;

/**
 * Stand-in for the mediation ad SDK's splash ad (not served by any registry). loadAd succeeds for a
 * non-empty placement id and fails otherwise; show puts an ad view, solid teal with
 * "Ad <placement id>", into the given container, sized by the options "ad_key_width" and
 * "ad_key_height" in pixels (filling the container without them), with the request's app title and
 * description under it when a title is set, and reports shown. A tap on the ad is a click; a tap on
 * its "Skip" control, or the end of SHOW_MILLIS on the main looper, takes it out of the container and
 * reports closed. A shown ad must be loaded again.
 */
public class WMSplashAd {

    public static final long SHOW_MILLIS = 5000;

    private final Activity activity;
    private final WMSplashAdRequest request;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeUp = this::close;
    private WMSplashAdListener listener;
    private boolean ready;
    private View adView;

    public WMSplashAd(Activity activity, WMSplashAdRequest request) {
        this.activity = activity;
        this.request = request;
    }

    public void setSplashAdListener(WMSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        String placementId = request.getPlacementId();
        ready = !TextUtils.isEmpty(placementId);
        if (listener == null) {
            return;
        }
        if (ready) {
            listener.onSplashAdLoadSuccess(placementId);
        } else {
            listener.onSplashAdLoadError(new WindMillError(-1, "placement id is empty"), placementId);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void show(ViewGroup container) {
        AdInfo adInfo = new AdInfo(request.getPlacementId());
        if (!ready) {
            if (listener != null) {
                listener.onSplashAdShowError(new WindMillError(-1, "ad is not ready"), request.getPlacementId());
            }
            return;
        }
        ready = false;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout ad = new FrameLayout(activity);
        ad.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSplashAdClicked(adInfo);
            }
        });
        View skip = StandInViews.control(activity, "Skip");
        skip.setOnClickListener(v -> close());
        ad.addView(skip, new FrameLayout.LayoutParams(96, 96));
        StandInViews.fill(ad, "Ad " + request.getPlacementId(), 0xFF00695C);
        Map<String, Object> options = request.getOptions();
        root.addView(ad, new LinearLayout.LayoutParams(size(options, "ad_key_width"), size(options, "ad_key_height")));
        if (!TextUtils.isEmpty(request.getAppTitle())) {
            TextView title = new TextView(activity);
            title.setText(request.getAppTitle());
            root.addView(title);
            TextView desc = new TextView(activity);
            desc.setText(request.getAppDesc());
            root.addView(desc);
        }
        container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adView = root;
        handler.postDelayed(timeUp, SHOW_MILLIS);
        if (listener != null) {
            listener.onSplashAdShown(adInfo);
        }
    }

    public void destroy() {
        listener = null;
        ready = false;
        removeAdView();
    }

    private static int size(Map<String, Object> options, String key) {
        Object value = options != null ? options.get(key) : null;
        return value instanceof Number ? ((Number) value).intValue() : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    private void close() {
        if (adView == null) {
            return;
        }
        removeAdView();
        if (listener != null) {
            listener.onSplashAdClosed(new AdInfo(request.getPlacementId()));
        }
    }

    private void removeAdView() {
        handler.removeCallbacks(timeUp);
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
