package com.beizi.fusion;

/** Stand-in for the BeiZi ad SDK's splash ad listener. */
public interface AdListener {

    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdShown();

    void onAdClicked();

    void onAdTick(long millisUntilFinished);

    void onAdClosed();
}
