/*
 * Wraps one WMInterstitialAd for a placement and forwards its events to an
 * ApexAdxInterstitialListener. The constructor reuses a ready preloaded instance from
 * ApexAdxPreviously when the placement matches its interstitial or full-screen id; otherwise it
 * creates a new instance from the request. loadInterstitialAd either starts a load or reports
 * success right away, and show requires a ready ad and a live activity. SDK load errors reach the
 * listener with code "9902" and play errors with "9903".
 */
package com.evvirio.adx;

import android.app.Activity;

import com.evvirio.adx.domain.ApexAdxError;
import com.evvirio.adx.listener.ApexAdxInterstitialListener;
import com.evvirio.adx.req.ApexAdxInterstitialRequest;
import com.evvirio.adx.utils.ApexAdxLog;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.interstitial.WMInterstitialAd;
import com.velrilio.sdk.interstitial.WMInterstitialAdListener;
import com.velrilio.sdk.interstitial.WMInterstitialAdRequest;
import com.velrilio.sdk.models.AdInfo;
import com.zj.adlib.Logger2;

import java.util.HashMap;

public class ApexAdxInterstitial {
    /**
     * This is not final: each show call stores the activity it used, so a later show(options)
     * reuses that activity.
     */
    private Activity activity;
    private WMInterstitialAd interstitialAd;
    private ApexAdxInterstitialListener eventListener;
    /**
     * It is fixed at construction and used both to match preloaded instances and to report success
     * for an ad that is already loaded.
     */
    private final String placementId;
    private static final String TAG = "ApexAdxInterstitial";

    public ApexAdxInterstitial(Activity activity, ApexAdxInterstitialRequest request,
                               ApexAdxInterstitialListener listener) {
        // 严格参数校验
        if (activity == null || request == null || listener == null) {
            Logger2.error("Invalid null parameters");
            // Throwing null raises a NullPointerException, so construction fails after logging if
            // any argument is missing.
            throw null;
        }
        this.activity = activity;
        this.placementId = request.getPlacementId();
        this.eventListener = listener;

        // 智能实例化
        initializeAdInstance(request);

        // 设置事件监听
        setupAdEventListener();
    }

    /**
     * 智能实例化（复用预加载实例或创建新实例）
     */
    private void initializeAdInstance(ApexAdxInterstitialRequest request) {
        ApexAdxPreviously prevInstance = ApexAdxPreviously.instance();

        // 尝试复用预加载实例
        if (placementId.equals(prevInstance.getInterstitialId())) {
            ApexAdxLog.d("Reusing preloaded interstitial instance");
            interstitialAd = prevInstance.getPrevInterstitialAd();
        } else if (placementId.equals(prevInstance.getFullScreenId())) {
            ApexAdxLog.d("Reusing preloaded fullscreen instance");
            interstitialAd = prevInstance.getPrevFullScreenAd();
        }

        // 无有效实例时创建新实例
        if (!isAdValid()) {
            WMInterstitialAdRequest wmRequest = new WMInterstitialAdRequest(
                    request.getPlacementId(),
                    request.getUserId(),
                    request.getOptions()
            );
            interstitialAd = new WMInterstitialAd(activity, wmRequest);
            ApexAdxLog.d("Created new interstitial instance");
        }
    }

    /**
     * 错误处理
     */
    private void handleAdError(WindMillError error, String defaultCode, String placementId) {
        String msg = (error != null) ? error.getMessage() : "Unknown error";
        ApexAdxError errObj = ApexAdxError.parseErr(defaultCode, msg);

        // Only the "9902" code passed for load errors goes to onInterstitialAdLoadError; every
        // other code, here "9903", goes to onInterstitialAdPlayError.
        if (defaultCode.equals("9902")) {
            eventListener.onInterstitialAdLoadError(errObj, placementId);
        } else {
            eventListener.onInterstitialAdPlayError(errObj, placementId);
        }
    }

    /**
     * 验证广告有效性
     */
    private boolean isAdValid() {
        // The same readiness test decides whether a preload is reused, whether show proceeds and
        // what isAdReady returns.
        return interstitialAd != null && interstitialAd.isReady();
    }

    /**
     * 广告事件监听设置
     */
    private void setupAdEventListener() {
        // This is called from the constructor and again by refreshInterstitialListener. The
        // anonymous listener reads the eventListener field on each event, so it always reports to
        // the current listener.
        interstitialAd.setInterstitialAdListener(new WMInterstitialAdListener() {

            @Override
            public void onInterstitialAdLoadSuccess(String placementId) {
                eventListener.onInterstitialAdLoadSuccess(placementId);
            }

            @Override
            public void onInterstitialAdLoadError(WindMillError error, String placementId) {
                handleAdError(error, "9902", placementId);
            }

            @Override
            public void onInterstitialAdPlayStart(AdInfo adInfo) {
                eventListener.onInterstitialAdPlayStart();
            }

            @Override
            public void onInterstitialAdPlayEnd(AdInfo adInfo) {
                eventListener.onInterstitialAdPlayEnd();
            }

            @Override
            public void onInterstitialAdPlayError(WindMillError error, String placementId) {
                handleAdError(error, "9903", placementId);
            }

            @Override
            public void onInterstitialAdClicked(AdInfo adInfo) {
                eventListener.onInterstitialAdClicked();
            }

            @Override
            public void onInterstitialAdClosed(AdInfo adInfo) {
                eventListener.onInterstitialAdClosed();
            }
        });
    }

    /**
     * 展示广告
     */
    public void show(HashMap<String, String> options) {
        showInternal(activity, options);
    }
    public void show(Activity activity, HashMap<String, String> options) {
        showInternal(activity, options);
    }

    private void showInternal(Activity act, HashMap<String, String> options) {
        // Readiness is checked before the activity, and neither failed check changes any state.
        if (!isAdValid()) {
            ApexAdxLog.e("Attempted to show invalid ad");
            return;
        }
        if (act == null || act.isFinishing()) {
            ApexAdxLog.e("Invalid activity context");
            return;
        }
        this.activity = act; // 更新Activity引用
        interstitialAd.show(act, options);
    }

    /**
     * 严格资源清理
     */
    public void destroy() {
        // The listener is cleared only when an ad instance exists.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            eventListener = null;
            ApexAdxLog.d("Ad resources released");
        }
    }

    /**
     * 是否准备好
     */
    public boolean isAdReady() {
        return isAdValid();
    }

    /**
     * 加载插屏广告
     */
    public void loadInterstitialAd() {
        if (interstitialAd == null) {
            ApexAdxLog.e("Ad instance not initialized");
            return;
        }

        // An ad that is already ready, such as a reused preload, is not loaded again. The listener
        // instead receives success immediately, on the calling thread, with this wrapper's
        // placementId.
        if (!interstitialAd.isReady()) {
            ApexAdxLog.d("Starting ad load process");
            interstitialAd.loadAd();
        } else {
            ApexAdxLog.d("Ad already loaded, triggering success callback");
            eventListener.onInterstitialAdLoadSuccess(placementId);
        }
    }

    /**
     * 更新事件监听
     */
    public void refreshInterstitialListener(ApexAdxInterstitialListener listener) {
        // Swapping the field is enough for events to reach the new listener, since the registered
        // SDK listener reads it each time; the SDK listener is registered again as well.
        this.eventListener = listener;
        setupAdEventListener();
    }


}
