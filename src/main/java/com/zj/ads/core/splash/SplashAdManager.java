/*
 * Manages one splash ad through a SplashAdController that init creates from the context and slot.
 * loadAd stores the caller's listener on that controller and hands a SplashListenerBridge to the
 * controller's load executor. show renders the first loader in the controller's pool into a
 * container, and destroy tears the controller down. The initialized and destroyed flags gate
 * loadAd and show, so init must run before either. isReady reads the loaded and presented flags,
 * which the bridge sets from load and presentation callbacks.
 */
package com.zj.ads.core.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.zj.ads.common.log.AdLogger;
import com.zj.ads.core.AdSlotRequest;
import com.zj.ads.core.BaseAdManager;
import com.zj.ads.core.JuTuiAdSlot;
import com.zj.ads.core.interfaces.ApiExpressAdvertLoader;
import com.zj.ads.core.interfaces.InteractionListener;
import com.zj.ads.core.modle.AdError;
import com.zj.ads.core.modle.AdErrorCode;

import java.util.ArrayList;

/**
 * 开屏广告管理器实现类，负责开屏广告的加载、展示和生命周期管理
 *
 * @file SplashAdManager.java
 */
public final class SplashAdManager extends BaseAdManager {
    /**
     * Null until init and again after destroy; the SplashListenerBridge built in loadAd holds the
     * same object and writes its listener, loaded and presented fields.
     */
    public SplashAdController controller;

    /**
     * 展示广告
     *
     * @param container 广告容器视图
     */
    public final void show(ViewGroup container) {
        // Before init or after destroy, show only logs; no listener is told.
        if (!initialized || destroyed) {
            AdLogger.error("SplashAdManager", "广告管理器未初始化或已销毁");
            return;
        }
        if (controller != null) {
            AdLogger.info("execute show splash ad");
            // Only the first loader in the pool is shown; any others are left alone.
            ArrayList loaders = controller.loaderPool.loaders;
            if (loaders != null && !loaders.isEmpty()) {
                controller.tracker.eventTimes.put("show_start", System.currentTimeMillis());
                AdLogger.info("开始展示广告");
                ApiExpressAdvertLoader loader = (ApiExpressAdvertLoader) loaders.get(0);
                if (loader != null) {
                    loader.show(container);
                }
            } else {
                // A null or empty pool means nothing is available to show, and the listener gets a
                // TIMEOUT show error instead of silence.
                InteractionListener interactionListener = controller.listener;
                if (interactionListener != null) {
                    interactionListener.onShowError(new AdError.Builder()
                            .fromAdErrorCode(AdErrorCode.TIMEOUT)
                            .build());
                }
            }
        }
    }

    /**
     * 销毁广告，释放所有资源
     */
    public final void destroy() {
        // The flags flip first, so later show and loadAd calls are refused even when controller is
        // already null.
        initialized = false;
        destroyed = true;
        if (controller != null) {
            controller.loaderPool.destroy();
            controller.tracker.eventTimes.clear();
            controller.loadExecutor.release();
            controller.listener = null;
            controller.presented = false;
            controller.loaded = false;
            controller = null;
        }
    }

    /**
     * 判断广告是否准备就绪
     *
     * @return true表示广告已加载且尚未展示，false表示未准备好或已展示
     */
    public final boolean isReady() {
        // Ready means loaded and not yet presented: after onAdPresent, loaded is still true but
        // this returns false.
        if (controller == null || controller.presented) {
            return false;
        }
        return controller.loaded;
    }

    /**
     * 初始化广告槽位并创建开屏广告控制器
     */
    @Override
    public final void init(Context context, JuTuiAdSlot juTuiAdSlot) {
        // 实例化一个槽位
        AdSlotRequest slotRequest = new AdSlotRequest(context, juTuiAdSlot);
        // 创建管理器
        controller = new SplashAdController(slotRequest);
        // This init leaves destroyed untouched, so a destroyed manager stays gated by that flag in
        // loadAd and show.
        initialized = true;
    }

    /**
     * 加载广告的方法
     *
     * @param adLoadListener 广告加载监听
     */
    public final void loadAd(JuTuiSplashListener adLoadListener) {
        if (initialized && !destroyed) {
            if (controller != null) {
                // The listener is set before the bridge is queued so that its callbacks find it; a
                // second loadAd replaces the earlier listener.
                controller.listener = adLoadListener;
                controller.loadExecutor.execute(new SplashListenerBridge(controller));
            }
        } else if (adLoadListener != null) {
            adLoadListener.onNoAd(new AdError.Builder()
                    .fromAdErrorCode(AdErrorCode.UNKNOWN)
                    .build());
        }
    }
}
