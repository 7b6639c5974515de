/*
 * Callbacks for an interstitial or full-screen ad. Load and play failures carry the error and
 * placement id; the start, end, click and close events carry nothing.
 */
package com.evvirio.adx.listener;

import com.evvirio.adx.domain.ApexAdxError;

/**
 * Interstitial and full-screen ad events, relayed by ApexAdxInterstitial.
 */
public interface ApexAdxInterstitialListener {
    void onInterstitialAdLoadSuccess(String placementId);

    void onInterstitialAdLoadError(ApexAdxError error, String placementId);

    void onInterstitialAdPlayError(ApexAdxError error, String placementId);

    void onInterstitialAdPlayStart();

    void onInterstitialAdPlayEnd();

    void onInterstitialAdClicked();

    void onInterstitialAdClosed();
}
