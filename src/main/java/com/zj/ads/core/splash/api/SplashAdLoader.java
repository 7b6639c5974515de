/*
 * Splash-specific loader built on ApiExpressAdvertLoader. loadImg stores the listener and checks
 * the material. show creates a SplashAdHolder on first use and attaches it. It then starts
 * impression work at once if the container is on screen, or else waits through a VisibilityUtils
 * observer that holds a SplashVisibleCallback. onDestroy drops the callback and clears the holder.
 * The static accessors hand protected fields to same-package classes, and numbered variants return
 * the same field.
 */
package com.zj.ads.core.splash.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zj.ads.common.lifecycle.AppLifecycleMonitor;
import com.zj.ads.common.utils.EventReporter;
import com.zj.ads.common.utils.VisibilityObserver;
import com.zj.ads.common.utils.VisibilityUtils;
import com.zj.ads.core.JuTuiAdSlot;
import com.zj.ads.core.interfaces.ApiExpressAdLoadListener;
import com.zj.ads.core.interfaces.ApiExpressAdvertLoader;
import com.zj.ads.core.interfaces.ApiExpressContainerHolder;
import com.zj.ads.core.modle.AdConfig;
import com.zj.ads.core.modle.ApiAdData;

/**
 * 开屏广告加载器，负责处理开屏广告的加载、展示和生命周期管理
 *
 * @file SplashAdLoader.java
 */
public final class SplashAdLoader extends ApiExpressAdvertLoader {

    public SplashAdLoader(ApiAdData data, int bindType, JuTuiAdSlot juTuiAdSlot) {
        super(data, bindType, juTuiAdSlot);
    }

    // 供同包回调类访问受保护字段的静态访问器
    public static AdConfig getAdConfig(SplashAdLoader loader) {
        return loader.adConfig;
    }

    public static boolean isCallbackNotified(SplashAdLoader loader) {
        return loader.hadNotifyCallback;
    }

    public static ApiExpressContainerHolder getContainerHolder(SplashAdLoader loader) {
        return loader.containerHolder;
    }

    public static AdConfig getAdConfigSecond(SplashAdLoader loader) {
        return loader.adConfig;
    }

    public static AdConfig getAdConfigThird(SplashAdLoader loader) {
        return loader.adConfig;
    }

    public static AdConfig getAdConfigFourth(SplashAdLoader loader) {
        return loader.adConfig;
    }

    public static AdConfig getAdConfigFifth(SplashAdLoader loader) {
        return loader.adConfig;
    }

    public static VisibilityObserver getVisibleListenerSecond(SplashAdLoader loader) {
        return loader.visibleListener;
    }

    public static ApiExpressAdLoadListener getCallback(SplashAdLoader loader) {
        return loader.callback;
    }

    public static ApiExpressAdLoadListener getCallbackSecond(SplashAdLoader loader) {
        return loader.callback;
    }

    public static AdConfig getAdConfigSixth(SplashAdLoader loader) {
        return loader.adConfig;
    }

    public static VisibilityObserver getVisibleListener(SplashAdLoader loader) {
        return loader.visibleListener;
    }

    @Override
    public final void onDestroy() {
        // The superclass runs first; dropping the callback keeps later events from being
        // forwarded, and clearing the holder detaches its views.
        super.onDestroy();
        if (callback != null) {
            callback = null;
        }

        if (containerHolder != null) {
            containerHolder.clear();
        }
    }

    @Override
    public final void loadImg(Context context, ApiExpressAdLoadListener apiExpressAdLoadListener) {
        // The listener is stored before checkMaterial runs.
        callback = apiExpressAdLoadListener;
        checkMaterial();
    }

    @Override
    public final void show(ViewGroup adContainer) {
        // The holder is created on the first show and reused; later calls reattach the same
        // layout.
        if (containerHolder == null) {
            // The holder gets the callback current at this moment; a callback set afterwards is
            // not passed to an existing holder.
            containerHolder = new SplashAdHolder(this, adData, callback, adSlot);
        }
        containerHolder.addViewToContainer(adContainer);
        // Without an ad view, the container itself is used for visibility and impression tracking.
        View adView = containerHolder.getAdView() == null ? adContainer : containerHolder.getAdView();
        // A container not yet on screen gets an observer, kept in visibleListener, that later
        // hands this loader and view to SplashVisibleCallback; a visible one proceeds immediately.
        if (!adContainer.isShown()) {
            visibleListener = VisibilityUtils.observe(adContainer, new SplashVisibleCallback(this, adView), true, 100L);
        } else {
            onAdViewShown(adView);
        }
        // The event is reported on every show call, whether or not the ad is visible yet.
        EventReporter.report(adData.adId, 3);
    }

    /**
     * Needs containerHolder, so it may only run after show has created one; countdown, show
     * notification and impression tracking come before the optional shake setup.
     */
    public final void onAdViewShown(View view) {
        containerHolder.startCountdown();
        onAdvertShow();
        trackImpression(view);
        // Shake handling is skipped unless a shake utility, a holder and a shake view all exist.
        if (shakeUtil == null || containerHolder == null || containerHolder.getShakeView() == null) {
            return;
        }
        // 注册前后台状态监听，避免重复添加
        AppLifecycleMonitor monitor = AppLifecycleMonitor.getInstance();
        // The contains check keeps repeated shows from registering the same listener twice.
        if (appStateListener != null && !monitor.listeners.contains(appStateListener)) {
            monitor.listeners.add(appStateListener);
        }
        // Shake detection starts before the shake view is displayed.
        shakeUtil.start(adData, shakeCallback);
        containerHolder.getShakeView().show();
    }
}
