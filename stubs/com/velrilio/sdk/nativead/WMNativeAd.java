package com.velrilio.sdk.nativead;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import standin.StandInViews;

import java.util.Map;

/**
 * Stand-in for the mediation ad SDK's native (feed) ad, rendered by the SDK (not served by any
 * registry). loadAd succeeds for a non-empty placement id and fails otherwise; show puts an ad view,
 * solid deep orange with "Ad <placement id>", into the given container, as wide as the option
 * "ad_key_width" and as high as "ad_key_height" in pixels (a height of 0 or none: as high as its
 * content), and reports shown. A tap on the ad is a click; a tap on its "Close" control takes it out
 * and reports closed.
 */
public class WMNativeAd {

    private final Activity activity;
    private final WMNativeAdRequest request;
    private WMNativeAdListener listener;
    private boolean ready;
    private View adView;

    public WMNativeAd(Activity activity, WMNativeAdRequest request) {
        this.activity = activity;
        this.request = request;
    }

    public void setNativeAdListener(WMNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        String placementId = request.getPlacementId();
        ready = !TextUtils.isEmpty(placementId);
        if (listener == null) {
            return;
        }
        if (ready) {
            listener.onNativeAdLoadSuccess(placementId);
        } else {
            listener.onNativeAdLoadError(new WindMillError(-1, "placement id is empty"), placementId);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void show(ViewGroup container) {
        AdInfo adInfo = new AdInfo(request.getPlacementId());
        if (!ready) {
            if (listener != null) {
                listener.onNativeAdShowError(new WindMillError(-1, "ad is not ready"), request.getPlacementId());
            }
            return;
        }
        removeAdView();
        FrameLayout ad = new FrameLayout(activity);
        ad.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNativeAdClicked(adInfo);
            }
        });
        View close = StandInViews.control(activity, "Close");
        close.setOnClickListener(v -> {
            removeAdView();
            if (listener != null) {
                listener.onNativeAdClosed(adInfo);
            }
        });
        ad.addView(close, new FrameLayout.LayoutParams(48, 48));
        StandInViews.fill(ad, "Ad " + request.getPlacementId(), 0xFFBF360C);
        Map<String, Object> options = request.getOptions();
        int width = size(options, "ad_key_width");
        int height = size(options, "ad_key_height");
        container.addView(ad, new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
        adView = ad;
        if (listener != null) {
            listener.onNativeAdShown(adInfo);
        }
    }

    public void destroy() {
        listener = null;
        ready = false;
        removeAdView();
    }

    private static int size(Map<String, Object> options, String key) {
        Object value = options != null ? options.get(key) : null;
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    private void removeAdView() {
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
