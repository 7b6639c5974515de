package com.velrilio.sdk.reward;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

/** Stand-in for the mediation ad SDK's rewarded video events. */
public interface WMRewardAdListener {

    void onRewardAdLoadSuccess(String placementId);

    void onRewardAdLoadError(WindMillError error, String placementId);

    void onRewardAdPlayStart(AdInfo adInfo);

    void onRewardAdPlayEnd(AdInfo adInfo);

    void onRewardAdPlayError(WindMillError error, String placementId);

    void onRewardAdClicked(AdInfo adInfo);

    void onRewardAdRewarded(AdInfo adInfo);

    void onRewardAdClosed(AdInfo adInfo);
}
