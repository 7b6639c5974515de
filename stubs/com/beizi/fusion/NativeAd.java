package com.beizi.fusion;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import standin.StandInViews;

/**
 * Stand-in for the BeiZi ad SDK's express (SDK-rendered) native ad: it delivers a solid pink view with
 * "Ad <placement id>" of the asked size that reports shown when it comes on screen and a click when
 * clicked.
 */
public class NativeAd extends StandInAd {

    private final NativeAdListener listener;

    public NativeAd(Context context, String placementId, NativeAdListener listener, long timeoutMs) {
        super(context, placementId);
        this.listener = listener;
    }

    /** The size in dp; a height of 0 lets the view take the height it needs. */
    public void loadAd(float widthDp, float heightDp) {
        answerLoad(() -> {
            TextView view = StandInViews.solid(context, "Ad " + placementId, 0xFFAD1457);
            view.setLayoutParams(new ViewGroup.LayoutParams(px(widthDp), heightDp > 0 ? px(heightDp) : ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setOnClickListener(v -> listener.onAdClick());
            reportOnScreen(view, listener::onAdShown);
            listener.onAdLoaded(view);
        }, listener::onAdFailed);
    }

    private int px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** No video plays, so there is nothing to resume. */
    public void resume() {
    }
}
