package com.beizi.fusion;

/** Stand-in for the BeiZi ad SDK's self-rendered native ad listener. */
public interface NativeUnifiedAdListener {

    void onAdLoaded(NativeUnifiedAdResponse response);

    void onAdFailed(int errorCode);

    void onAdShown();

    void onAdClick();
}
