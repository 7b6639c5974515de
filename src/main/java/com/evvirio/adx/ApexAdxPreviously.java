/*
 * Keeps one process-wide preload state. startAdPreviously records the two placement ids, publishes
 * the user id through Apex, and starts a load for each non-empty id. It keeps the resulting ads so
 * the getters can hand them out later. A second call replaces all four fields, so ads from an
 * earlier call can no longer be reached here.
 */
package com.evvirio.adx;

import android.app.Activity;
import android.text.TextUtils;

import com.evvirio.adx.domain.ApexAdxPrevDto;
import com.evvirio.adx.req.Apex;
import com.evvirio.adx.utils.ApexAdxLog;
import com.velrilio.sdk.interstitial.WMInterstitialAd;
import com.velrilio.sdk.interstitial.WMInterstitialAdRequest;

import java.util.HashMap;

/**
 * Preloads the interstitial and full-screen ads of the ids given at setup; ApexAdxInterstitial
 * reuses them for the same placement id once they are ready.
 */
public class ApexAdxPreviously {
    /**
     * Created when the class loads, so instance() needs no locking.
     */
    private static final ApexAdxPreviously mInstance = new ApexAdxPreviously();

    private String interstitialId;
    private String fullScreenId;
    private WMInterstitialAd prevInterstitialAd;
    private WMInterstitialAd prevFullScreenAd;

    private ApexAdxPreviously() {
    }

    public static ApexAdxPreviously instance() {
        return mInstance;
    }

    /**
     * An empty id preloads nothing for its type. The user id becomes the default of later requests.
     */
    public void startAdPreviously(ApexAdxPrevDto config, Activity activity) {
        // Set before the ids are checked, so the user id is published even when both ids are
        // empty.
        Apex.setUserId(config.getUserId());
        interstitialId = config.getInterstitialId();
        fullScreenId = config.getFullScreenId();
        // Both ads are created and start loading here; the getters return them whether or not
        // loading has finished.
        prevInterstitialAd = preload(activity, interstitialId, config.getUserId());
        prevFullScreenAd = preload(activity, fullScreenId, config.getUserId());
    }

    /**
     * TextUtils.isEmpty covers null and "", so either gives null and creates no ad; otherwise the
     * ad is returned right after loadAd starts it, with an empty options map.
     */
    private static WMInterstitialAd preload(Activity activity, String placementId, String userId) {
        if (TextUtils.isEmpty(placementId)) {
            return null;
        }
        ApexAdxLog.d("Preloading " + placementId);
        WMInterstitialAd ad = new WMInterstitialAd(activity, new WMInterstitialAdRequest(placementId, userId, new HashMap<>()));
        ad.loadAd();
        return ad;
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public String getFullScreenId() {
        return fullScreenId;
    }

    public WMInterstitialAd getPrevInterstitialAd() {
        return prevInterstitialAd;
    }

    public WMInterstitialAd getPrevFullScreenAd() {
        return prevFullScreenAd;
    }
}
