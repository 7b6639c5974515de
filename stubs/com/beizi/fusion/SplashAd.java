package com.beizi.fusion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the BeiZi ad SDK's splash ad. */
public class SplashAd extends StandInAd {

    private final AdListener listener;

    /** skipView: the app's own skip button, or null for the SDK's. */
    public SplashAd(Context context, View skipView, String placementId, AdListener listener, long timeoutMs) {
        super(context, placementId);
        this.listener = listener;
    }

    /** The size in dp that the ad is requested for. */
    public void loadAd(int widthDp, int heightDp) {
        answerLoad(listener::onAdLoaded, listener::onAdFailedToLoad);
    }

    public void show(ViewGroup container) {
        show(container, listener::onAdClicked, listener::onAdClosed);
        listener.onAdShown();
    }

    public void cancel(Context context) {
        destroy();
    }
}
