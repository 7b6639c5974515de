package com.velrilio.sdk.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import standin.StandInViews;

import java.util.HashMap;

/**
 * Stand-in for the mediation ad SDK's rewarded video ad (not served by any registry). loadAd succeeds
 * for a non-empty placement id and fails otherwise; show puts a full-screen view over the activity,
 * solid purple with "Ad <placement id>" (a tap on it is a click, a tap on its "Close" control
 * dismisses it) and reports play start. The video plays for PLAY_MILLIS on the main looper, then play
 * end and the reward are reported; closed comes on dismissal, and a dismissal before the end of the
 * play earns no reward. A shown ad must be loaded again.
 */
public class WMRewardAd {

    public static final long PLAY_MILLIS = 15000;

    private final Activity activity;
    private final WMRewardAdRequest request;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WMRewardAdListener listener;
    private boolean ready;
    private View adView;
    private Runnable playEnd;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        this.activity = activity;
        this.request = request;
    }

    public void setRewardAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        String placementId = request.getPlacementId();
        ready = !TextUtils.isEmpty(placementId);
        if (listener == null) {
            return;
        }
        if (ready) {
            listener.onRewardAdLoadSuccess(placementId);
        } else {
            listener.onRewardAdLoadError(new WindMillError(-1, "placement id is empty"), placementId);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity showActivity, HashMap<String, String> options) {
        Activity host = showActivity != null ? showActivity : activity;
        AdInfo adInfo = new AdInfo(request.getPlacementId());
        if (!ready) {
            if (listener != null) {
                listener.onRewardAdPlayError(new WindMillError(-1, "ad is not ready"), request.getPlacementId());
            }
            return;
        }
        ready = false;
        FrameLayout view = new FrameLayout(host);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRewardAdClicked(adInfo);
            }
        });
        View close = StandInViews.control(host, "Close");
        close.setOnClickListener(v -> {
            removeAdView();
            if (listener != null) {
                listener.onRewardAdClosed(adInfo);
            }
        });
        view.addView(close, new FrameLayout.LayoutParams(96, 96));
        StandInViews.fill(view, "Ad " + request.getPlacementId(), 0xFF6A1B9A);
        host.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adView = view;
        playEnd = () -> {
            playEnd = null;
            if (listener != null) {
                listener.onRewardAdPlayEnd(adInfo);
                listener.onRewardAdRewarded(adInfo);
            }
        };
        handler.postDelayed(playEnd, PLAY_MILLIS);
        if (listener != null) {
            listener.onRewardAdPlayStart(adInfo);
        }
    }

    public void destroy() {
        listener = null;
        ready = false;
        removeAdView();
    }

    private void removeAdView() {
        if (playEnd != null) {
            handler.removeCallbacks(playEnd);
            playEnd = null;
        }
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
