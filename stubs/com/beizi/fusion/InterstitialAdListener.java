package com.beizi.fusion;

/** Stand-in for the BeiZi ad SDK's interstitial ad listener. */
public interface InterstitialAdListener {

    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdShown();

    void onAdClick();

    void onAdClosed();
}
