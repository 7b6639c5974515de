package com.beizi.fusion;

import android.view.View;

/** Stand-in for the BeiZi ad SDK's express (SDK-rendered) native ad listener. */
public interface NativeAdListener {

    void onAdLoaded(View adView);

    void onAdFailed(int errorCode);

    void onAdShown();

    void onAdClick();
}
