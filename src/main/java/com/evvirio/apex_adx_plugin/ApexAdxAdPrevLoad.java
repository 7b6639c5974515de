/*
 * A singleton bridge that packs the four setup ids into an ApexAdxPrevDto and passes it, with the
 * activity, to ApexAdx's preloadAds.
 */
package com.evvirio.apex_adx_plugin;

import android.app.Activity;

import com.evvirio.adx.ApexAdx;
import com.evvirio.adx.domain.ApexAdxPrevDto;

/**
 * Starts the SDK's preloading with the ids that "setup" received.
 */
public class ApexAdxAdPrevLoad {
    private static final ApexAdxAdPrevLoad mInstance = new ApexAdxAdPrevLoad();

    private ApexAdxAdPrevLoad() {
    }

    public static ApexAdxAdPrevLoad instance() {
        return mInstance;
    }

    public void startAdPrevLoad(String rewardId, String interstitialId, String fullScreenId, String userId, Activity activity) {
        // A new DTO on every call, so repeating setup passes the newest ids.
        ApexAdx.getInstance().preloadAds(activity, new ApexAdxPrevDto(rewardId, interstitialId, fullScreenId, userId));
    }
}
