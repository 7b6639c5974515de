/*
 * Immutable carrier from the plug-in's setup call to the preloader, which reads the interstitial,
 * full-screen and user ids.
 */
package com.evvirio.adx.domain;

/**
 * The placement ids and user id that preloading starts with; any of them may be null.
 */
public class ApexAdxPrevDto {
    private final String rewardId;
    private final String interstitialId;
    private final String fullScreenId;
    private final String userId;

    /**
     * Values are stored as given; ApexAdxPreviously skips preloading for a null or empty id.
     */
    public ApexAdxPrevDto(String rewardId, String interstitialId, String fullScreenId, String userId) {
        this.rewardId = rewardId;
        this.interstitialId = interstitialId;
        this.fullScreenId = fullScreenId;
        this.userId = userId;
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public String getFullScreenId() {
        return fullScreenId;
    }

    public String getUserId() {
        return userId;
    }
}
