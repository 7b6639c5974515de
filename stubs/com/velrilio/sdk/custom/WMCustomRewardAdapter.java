package com.velrilio.sdk.custom;

import android.app.Activity;

import com.velrilio.sdk.base.WMAdapterError;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the mediation ad SDK's base of a custom rewarded video adapter. */
public abstract class WMCustomRewardAdapter extends WMCustomAdapterBase {

    private String userId;

    public abstract void showAd(Activity activity, HashMap<String, String> formatExtras, Map<String, Object> localExtras);

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void callVideoAdShow() {
        report("callVideoAdShow");
    }

    public void callVideoAdClick() {
        report("callVideoAdClick");
    }

    public void callVideoAdClosed() {
        report("callVideoAdClosed");
    }

    public void callVideoAdPlayComplete() {
        report("callVideoAdPlayComplete");
    }

    public void callVideoAdReward(boolean rewardVerify) {
        report("callVideoAdReward", rewardVerify);
    }

    public void callVideoAdPlayError(WMAdapterError error) {
        report("callVideoAdPlayError", error);
    }
}
