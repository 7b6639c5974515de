package com.beizi.fusion;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

/**
 * Stand-in for the BeiZi ad SDK's rewarded video: the "video" is a view shown for DISPLAY_MS; when
 * it has played out, completion and the reward (logged with the user id and extras that a server
 * check would get) come before the close. The template type is not kept: one look only.
 */
public class RewardedVideoAd extends StandInAd {

    private final RewardedVideoAdListener listener;
    private String userId;
    private String extra;

    public RewardedVideoAd(Context context, String placementId, RewardedVideoAdListener listener, long timeoutMs, int adTemplateType) {
        super(context, placementId);
        this.listener = listener;
    }

    /** The user to be rewarded, for the server-side reward check. */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The app's extras as JSON, passed on with the reward check. */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void loadAd() {
        answerLoad(() -> {
            listener.onRewardedVideoAdLoaded();
            listener.onRewardedVideoCacheSuccess();
        }, listener::onRewardedVideoAdFailedToLoad);
    }

    public void showAd(Activity activity) {
        show((ViewGroup) activity.findViewById(android.R.id.content), listener::onRewardedVideoClick, () -> {
            listener.onRewardedVideoComplete();
            Log.i("BeiZis", "reward " + placementId + " for " + userId + " " + extra);
            listener.onRewarded();
            listener.onRewardedVideoAdClosed();
        });
        listener.onRewardedVideoAdShown();
    }
}
