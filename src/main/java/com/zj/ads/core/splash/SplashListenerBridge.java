/*
 * Turns loader callbacks into calls on the controller's JuTuiSplashListener while keeping the
 * controller's tracker, flags and load executor in step. Both load outcomes report the load,
 * notify the listener, then mark the executor finished and stop it. Presentation sets presented,
 * and dismissal resets the controller much as SplashAdManager.destroy does, but keeps the
 * manager's reference to it. Each callback reads controller.listener at call time, so a listener
 * swapped by a later loadAd is the one notified.
 */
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
     * SplashAdManager.controller.
     */
    public final SplashAdController controller;

    /**
     * Keeps the caller's controller object itself, so the manager sees every change made here.
     */
    public SplashListenerBridge(SplashAdController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAdLoaded(IJuTuiBiddingAdData adData) {
        AdLogger.info("onAdvertLoadSuccess");
        if (controller.tracker != null) {
            controller.tracker.reportLoad();
        }
        // Set before the listener is told, so isReady already returns true inside its onAdLoaded
        // while presented is false.
        controller.loaded = true;
        JuTuiSplashListener juTuiSplashListener = controller.listener;
        if (juTuiSplashListener != null) {
            juTuiSplashListener.onAdLoaded(adData);
        }
        // The executor is flagged finished and stopped only after the listener has been told.
        if (controller.loadExecutor != null) {
            controller.loadExecutor.finished = true;
            controller.loadExecutor.stop();
        }
    }

    @Override
    public final void onAdError(AdError error) {
        // A null error would throw here, before the listener is reached.
        AdLogger.info("onAdvertLoadFail " + error.getMessage() + " index = " + error.getCode());
        if (controller.tracker != null) {
            controller.tracker.reportLoad();
        }
        // A failure goes to onNoAd and leaves loaded unchanged, so isReady keeps whatever it last
        // returned.
        JuTuiSplashListener juTuiSplashListener = controller.listener;
        if (juTuiSplashListener != null) {
            juTuiSplashListener.onNoAd(error);
        }
        if (controller.loadExecutor != null) {
            controller.loadExecutor.finished = true;
            controller.loadExecutor.stop();
        }
    }

    @Override
    public final void onAdClicked() {
        AdLogger.info("onAdvertClick");
        InteractionListener interactionListener = controller.listener;
        if (interactionListener != null) {
            interactionListener.onAdClicked();
        }
    }

    @Override
    public final void onAdDismissed() {
        // Dismissal reports a show to the tracker, as onAdPresent does.
        if (controller.tracker != null) {
            controller.tracker.reportShow();
        }
        AdLogger.info("onAdvertDismiss");
        InteractionListener interactionListener = controller.listener;
        if (interactionListener != null) {
            interactionListener.onAdDismissed();
        }
        // 重置控制器状态
        controller.loaderPool.destroy();
        controller.tracker.eventTimes.clear();
        controller.loadExecutor.release();
        controller.listener = null;
        controller.presented = false;
        controller.loaded = false;
    }

    @Override
    public final void onAdPresent() {
        if (controller.tracker != null) {
            controller.tracker.reportShow();
        }
        InteractionListener interactionListener = controller.listener;
        if (interactionListener != null) {
            interactionListener.onAdPresent();
        }
        // presented is set after the listener returns, so isReady called inside its onAdPresent
        // still returns true.
        controller.presented = true;
    }

    @Override
    public final void onShowError(AdError error) {
        // A show failure leaves loaded and presented as they were.
        controller.tracker.reportShow();
        AdLogger.info("onShowError");
        InteractionListener interactionListener = controller.listener;
        if (interactionListener != null) {
            interactionListener.onShowError(error);
        }
    }
}
