/*
 * Callbacks reporting a splash ad's load, show, click and close.
 */
package com.velrilio.sdk.splash;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

/** Stand-in for the mediation ad SDK's splash events. */
public interface WMSplashAdListener {

    void onSplashAdLoadSuccess(String placementId);

    void onSplashAdLoadError(WindMillError error, String placementId);

    void onSplashAdShown(AdInfo adInfo);

    void onSplashAdShowError(WindMillError error, String placementId);

    void onSplashAdClicked(AdInfo adInfo);

    void onSplashAdClosed(AdInfo adInfo);
}
