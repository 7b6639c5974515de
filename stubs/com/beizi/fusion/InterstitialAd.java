package com.beizi.fusion;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/** Stand-in for the BeiZi ad SDK's interstitial ad: it shows over the activity's content. */
public class InterstitialAd extends StandInAd {

    private final InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId, InterstitialAdListener listener, long timeoutMs) {
        super(context, placementId);
        this.listener = listener;
    }

    /** The template version asked for; the stand-in has one look only, so it is not kept. */
    public void setAdVersion(int adVersion) {
    }

    public void loadAd() {
        answerLoad(listener::onAdLoaded, listener::onAdFailed);
    }

    public void showAd(Activity activity) {
        show((ViewGroup) activity.findViewById(android.R.id.content), listener::onAdClick, listener::onAdClosed);
        listener.onAdShown();
    }
}
