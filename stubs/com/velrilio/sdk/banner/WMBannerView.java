package com.velrilio.sdk.banner;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import standin.StandInViews;

/**
 * Stand-in for the mediation ad SDK's banner view (not served by any registry). loadAd succeeds for a
 * non-empty placement id and fails otherwise; a loaded banner holds a solid green placeholder with
 * "Ad <placement id>" (a tap on it is a click) and reports shown once it is attached to a window. It
 * does not refresh itself.
 */
public class WMBannerView extends FrameLayout {

    private WMBannerAdListener listener;
    private String placementId;
    private boolean ready;

    public WMBannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (ready && listener != null) {
                listener.onAdClicked(new AdInfo(placementId));
            }
        });
    }

    /** The placeholder does not animate. */
    public void setAutoAnimation(boolean autoAnimation) {
    }

    public void setAdListener(WMBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(WMBannerAdRequest request) {
        placementId = request.getPlacementId();
        ready = !TextUtils.isEmpty(placementId);
        removeAllViews();
        if (!ready) {
            if (listener != null) {
                listener.onAdLoadError(new WindMillError(-1, "placement id is empty"), placementId);
            }
            return;
        }
        addView(StandInViews.solid(getContext(), "Ad " + placementId, 0xFF2E7D32));
        if (listener != null) {
            listener.onAdLoadSuccess(placementId);
        }
        if (isAttachedToWindow()) {
            reportShown();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void destroy() {
        ready = false;
        listener = null;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ready) {
            reportShown();
        }
    }

    private void reportShown() {
        if (listener != null) {
            listener.onAdShown(new AdInfo(placementId));
        }
    }
}
