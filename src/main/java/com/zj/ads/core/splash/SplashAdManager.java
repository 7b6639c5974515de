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
     * Null before init and after destroy; the public methods check it before use.
     */
    public SplashAdController holder;

    /**
     * 展示广告
     *
     * @param container 广告容器视图
     */
    public final void show(ViewGroup container) {
        // Before init or after destroy this only logs; unlike loadAd, no listener callback is
        // made.
        if (!initialized || destroyed) {
            AdLogger.error("SplashAdManager", "广告管理器未初始化或已销毁");
            return;
        }
        if (holder != null) {
            AdLogger.info("execute show splash ad");
            // Only the first loader in the pool is shown; any others stay unused here.
            ArrayList loaders = holder.loaderPool.loaders;
            if (loaders != null && !loaders.isEmpty()) {
                // Start time goes into eventTimes, which destroy and dismissal both clear.
                holder.tracker.eventTimes.put("show_start", System.currentTimeMillis());
                AdLogger.info("开始展示广告");
                ApiExpressAdvertLoader loader = (ApiExpressAdvertLoader) loaders.get(0);
                if (loader != null) {
                    loader.show(container);
                }
            } else {
                // A null or empty pool means no ad arrived, so the listener gets TIMEOUT through
                // onShowError.
                InteractionListener interactionListener = holder.listener;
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
        // destroyed stays true after this, and show and loadAd check it, so a later init alone
        // does not re-enable them.
        initialized = false;
        destroyed = true;
        if (holder != null) {
            holder.loaderPool.destroy();
            holder.tracker.eventTimes.clear();
            holder.loadExecutor.release();
            holder.listener = null;
            holder.presented = false;
            holder.loaded = false;
            // Same reset as SplashListenerBridge.onAdDismissed, then the controller is dropped so
            // isReady returns false.
            holder = null;
        }
    }

    /**
     * 判断广告是否准备就绪
     *
     * @return true表示广告已加载且尚未展示，false表示未准备好或已展示
     */
    public final boolean isReady() {
        // Ready means loaded and not yet presented.
        if (holder == null || holder.presented) {
            return false;
        }
        return holder.loaded;
    }

    /**
     * 初始化广告槽位并创建开屏广告控制器
     */
    @Override
    public final void init(Context context, JuTuiAdSlot juTuiAdSlot) {
        // 实例化一个槽位
        AdSlotRequest juTuiAdManager = new AdSlotRequest(context, juTuiAdSlot);
        // 创建管理器
        holder = new SplashAdController(juTuiAdManager);
        // Each call builds a new controller, replacing any earlier one.
        initialized = true;
    }

    /**
     * 加载广告的方法
     *
     * @param adLoadListener 广告加载监听
     */
    public final void loadAd(JuTuiSplashListener adLoadListener) {
        if (initialized && !destroyed) {
            if (holder != null) {
                // The listener is stored before the load starts so the bridge can reach it.
                holder.listener = adLoadListener;
                // A new bridge per load, bound to the current controller.
                holder.loadExecutor.execute(new SplashListenerBridge(holder));
            }
        } else if (adLoadListener != null) {
            // Loading before init or after destroy fails at once with UNKNOWN through onNoAd.
            adLoadListener.onNoAd(new AdError.Builder()
                    .fromAdErrorCode(AdErrorCode.UNKNOWN)
                    .build());
        }
    }
}
