package com.zj.ads.core.splash;

import com.zj.ads.common.log.AdLogger;
import com.zj.ads.core.interfaces.ApiExpressAdLoadListenerImpl;
import com.zj.ads.core.interfaces.InteractionListener;
import com.zj.ads.core.modle.AdError;
import com.zj.ads.core.modle.IJuTuiBiddingAdData;

/**
 * 开屏广告监听桥接器，实现具体的监听回调
 *
 * @file SplashListenerBridge.java
 */
public final class SplashListenerBridge extends ApiExpressAdLoadListenerImpl {
    /**
     * Controller whose fields every callback below reads and resets; it is shared with
     * SplashAdManager.holder.
     */
    public final SplashAdController manager;

    public SplashListenerBridge(SplashAdController splashAdHolder) {
        this.manager = splashAdHolder;
    }

    @Override
    public final void onAdLoaded(IJuTuiBiddingAdData adData) {
        AdLogger.info("onAdvertLoadSuccess");
        // Both load success and load failure report a load event, so one is sent whatever the
        // outcome.
        if (manager.tracker != null) {
            manager.tracker.reportLoad();
        }
        // Set before the listener is told, so isReady already returns true inside its onAdLoaded
        // while presented is false.
        manager.loaded = true;
        JuTuiSplashListener juTuiSplashListener = manager.listener;
        if (juTuiSplashListener != null) {
            juTuiSplashListener.onAdLoaded(adData);
        }
        // Marking the executor finished before stopping it ends the load attempt, so no further
        // loader result is taken.
        if (manager.loadExecutor != null) {
            manager.loadExecutor.finished = true;
            manager.loadExecutor.stop();
        }
    }

    @Override
    public final void onAdError(AdError ajtError) {
        AdLogger.info("onAdvertLoadFail " + ajtError.getMessage() + " index = " + ajtError.getCode());
        if (manager.tracker != null) {
            manager.tracker.reportLoad();
        }
        JuTuiSplashListener juTuiSplashListener = manager.listener;
        if (juTuiSplashListener != null) {
            juTuiSplashListener.onNoAd(ajtError);
        }
        // loaded is left false on failure, so isReady keeps returning false.
        if (manager.loadExecutor != null) {
            manager.loadExecutor.finished = true;
            manager.loadExecutor.stop();
        }
    }

    @Override
    public final void onAdClicked() {
        AdLogger.info("onAdvertClick");
        InteractionListener interactionListener = manager.listener;
        if (interactionListener != null) {
            interactionListener.onAdClicked();
        }
    }

    @Override
    public final void onAdDismissed() {
        // Dismissal reports a show event, just as onAdPresent does.
        if (manager.tracker != null) {
            manager.tracker.reportShow();
        }
        AdLogger.info("onAdvertDismiss");
        InteractionListener interactionListener = manager.listener;
        if (interactionListener != null) {
            interactionListener.onAdDismissed();
        }
        // 重置控制器状态
        manager.loaderPool.destroy();
        manager.tracker.eventTimes.clear();
        manager.loadExecutor.release();
        // With the listener cleared, callbacks after dismissal reach nobody until loadAd sets a
        // new one.
        manager.listener = null;
        // Clearing both flags makes isReady false until the next successful load.
        manager.presented = false;
        manager.loaded = false;
    }

    @Override
    public final void onAdPresent() {
        if (manager.tracker != null) {
            manager.tracker.reportShow();
        }
        InteractionListener interactionListener = manager.listener;
        if (interactionListener != null) {
            interactionListener.onAdPresent();
        }
        // From here isReady returns false even though loaded is still true.
        manager.presented = true;
    }

    @Override
    public final void onShowError(AdError ajtError) {
        manager.tracker.reportShow();
        AdLogger.info("onShowError");
        InteractionListener interactionListener = manager.listener;
        if (interactionListener != null) {
            interactionListener.onShowError(ajtError);
        }
    }
}
