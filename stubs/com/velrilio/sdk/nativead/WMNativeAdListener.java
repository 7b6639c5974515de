package com.velrilio.sdk.nativead;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

/** Stand-in for the mediation ad SDK's native (feed) ad events. */
public interface WMNativeAdListener {

    void onNativeAdLoadSuccess(String placementId);

    void onNativeAdLoadError(WindMillError error, String placementId);

    void onNativeAdShown(AdInfo adInfo);

    void onNativeAdShowError(WindMillError error, String placementId);

    void onNativeAdClicked(AdInfo adInfo);

    void onNativeAdClosed(AdInfo adInfo);
}
