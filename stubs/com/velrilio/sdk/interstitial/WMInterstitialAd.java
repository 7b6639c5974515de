package com.velrilio.sdk.interstitial;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import standin.StandInViews;

import java.util.HashMap;

/**
 * Stand-in for the mediation ad SDK's interstitial ad (not served by any registry). loadAd succeeds
 * for a non-empty placement id and fails otherwise; show puts a full-screen view over the activity,
 * solid blue with "Ad <placement id>" (a tap on it is a click, a tap on its "Close" control dismisses
 * it) and reports play start, then play end and closed on dismissal, or a play error when it is not
 * ready or the activity is destroyed. A shown ad must be loaded again.
 */
public class WMInterstitialAd {

    private final Activity activity;
    private final WMInterstitialAdRequest request;
    private WMInterstitialAdListener listener;
    private boolean ready;
    private View adView;

    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        this.activity = activity;
        this.request = request;
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        String placementId = request.getPlacementId();
        ready = !TextUtils.isEmpty(placementId);
        if (listener == null) {
            return;
        }
        if (ready) {
            listener.onInterstitialAdLoadSuccess(placementId);
        } else {
            listener.onInterstitialAdLoadError(new WindMillError(-1, "placement id is empty"), placementId);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity showActivity, HashMap<String, String> options) {
        Activity host = showActivity != null ? showActivity : activity;
        AdInfo adInfo = new AdInfo(request.getPlacementId());
        if (!ready || host.isDestroyed()) {
            if (listener != null) {
                listener.onInterstitialAdPlayError(new WindMillError(-1, ready ? "activity is destroyed" : "ad is not ready"), request.getPlacementId());
            }
            return;
        }
        ready = false;
        FrameLayout view = new FrameLayout(host);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onInterstitialAdClicked(adInfo);
            }
        });
        View close = StandInViews.control(host, "Close");
        close.setOnClickListener(v -> {
            removeAdView();
            if (listener != null) {
                listener.onInterstitialAdPlayEnd(adInfo);
                listener.onInterstitialAdClosed(adInfo);
            }
        });
        view.addView(close, new FrameLayout.LayoutParams(96, 96));
        StandInViews.fill(view, "Ad " + request.getPlacementId(), 0xFF1565C0);
        host.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adView = view;
        if (listener != null) {
            listener.onInterstitialAdPlayStart(adInfo);
        }
    }

    public void destroy() {
        listener = null;
        ready = false;
        removeAdView();
    }

    private void removeAdView() {
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
