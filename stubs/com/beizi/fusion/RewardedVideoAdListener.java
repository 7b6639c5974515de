package com.beizi.fusion;

/** Stand-in for the BeiZi ad SDK's rewarded video listener. */
public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoCacheSuccess();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdShown();

    void onRewardedVideoClick();

    void onRewardedVideoComplete();

    void onRewarded();

    void onRewardedVideoAdClosed();

    void onRewardedVideoPlayError();
}
