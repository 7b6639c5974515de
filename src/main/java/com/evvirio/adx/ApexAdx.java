/*
 * Acts as a process-wide entry point over the shared WindMillAd instance. initialize starts that
 * SDK with the app id, enables multi-process support and requests remote configuration into
 * ApexAdxStorage. The setters for debug, adult content, personalization and GDPR consent pass
 * straight through to the SDK, and preloadAds hands off to ApexAdxPreviously. Only initialize with
 * a non-empty app id actually starts the SDK.
 */
package com.evvirio.adx;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.evvirio.adx.core.ApexAdxManger;
import com.evvirio.adx.domain.ApexAdxPrevDto;
import com.evvirio.adx.enums.ConsentStatus;
import com.evvirio.adx.http.ApexAdxHttp;
import com.evvirio.adx.utils.ApexAdxLog;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillConsentStatus;
import com.zj.adlib.Logger2;

import java.util.HashMap;

public class ApexAdx {
    private static final String TAG = "ApexAdx";
    /**
     * This is captured once in the constructor, and every setting call goes to this same object.
     */
    private WindMillAd ads;
    private boolean debug;

    // Volatile for thread safety in double-checked locking
    private static volatile ApexAdx mInstance;

    private ApexAdx() {
        ads = WindMillAd.sharedAds();
    }

    /**
     * Get singleton instance with thread safety
     * @return ApexAdx singleton instance
     */
    public static ApexAdx getInstance() {
        // The first check avoids locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each constructing one.
        if (mInstance == null) {
            synchronized (ApexAdx.class) {
                if (mInstance == null) {
                    mInstance = new ApexAdx();
                }
            }
        }
        return mInstance;
    }

    private static final String ERR_EMPTY_APPID = "SDK initialization failed: AppId cannot be empty";

    public void initialize(Application application, String appId) {
        // TextUtils.isEmpty treats null and "" alike. Either one logs to both loggers and skips
        // the SDK start and the remote configuration.
        if (!TextUtils.isEmpty(appId)) {
            ads.startWithAppId(application, appId);
            ads.setSupportMultiProcess(true);
            // Configuration is requested only after the SDK has been started with the same app id.
            requestRemoteConfiguration(appId);
        } else {
            ApexAdxLog.e(ERR_EMPTY_APPID);
            Logger2.error(ERR_EMPTY_APPID);
        }
    }

    private void requestRemoteConfiguration(String appId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        try {
            // An exception thrown synchronously by queryConfig is logged and not rethrown, so
            // initialize still returns normally.
            ApexAdxHttp.queryConfig(ApexAdxStorage.getInstance(), params);
        } catch (Exception e) {
            ApexAdxLog.e("SDK configuration error: " + e.getMessage());
        }
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debug = debugEnabled;
        // The debug flag goes to three places: this object, the shared manager and the SDK.
        ApexAdxManger.getInstance().debug = debugEnabled;
        ads.setDebugEnable(debugEnabled);
    }

    public void setAdultContentEnabled(boolean isAdult) {
        ads.setAdult(isAdult);
    }

    public void setPersonalizedAdvertisingEnabled(boolean enable) {
        ads.setPersonalizedAdvertisingOn(enable);
    }

    public void setGDPRStatus(ConsentStatus status) {
        // Each ConsentStatus maps to the SDK value of the same name. A null status throws
        // NullPointerException at the switch.
        switch (status) {
            case ACCEPT:
                ads.setUserGDPRConsentStatus(WindMillConsentStatus.ACCEPT);
                break;
            case DENIED:
                ads.setUserGDPRConsentStatus(WindMillConsentStatus.DENIED);
                break;
            case UNKNOWN:
                ads.setUserGDPRConsentStatus(WindMillConsentStatus.UNKNOWN);
                break;
        }
    }

    public void preloadAds(Activity activity, ApexAdxPrevDto config) {
        try {
            // Preload failures are only logged; the caller gets no signal.
            ApexAdxPreviously.instance().startAdPreviously(config, activity);
        } catch (Exception e) {
            ApexAdxLog.e("Ad preload failed: " + e.getMessage());
        }
    }
}
