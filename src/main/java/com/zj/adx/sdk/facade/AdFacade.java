package com.zj.adx.sdk.facade;

import android.app.Activity;
import android.content.Context;

import com.zj.adlib.NullContextHandler;
import com.zj.adx.sdk.ad2.AdData;
import com.zj.adx.sdk.ad2.AdInfo2;
import com.zj.adx.sdk.ad2.AdListener2;
import com.zj.adx.sdk.api.QlickAdSlot;
import com.zj.adx.sdk.cache.AdLoader;
import com.zj.adx.sdk.cache.AdLoaderImpl;

/**
 * 广告加载门面（Facade），封装 AdLoader 的调用。
 */
public class AdFacade {

    /** 广告加载器单例 */
    public static AdLoader loader;

    /**
     * 缓存广告
     * @param data 要缓存的广告数据
     */
    public static void cacheAd(AdData data) {
        // Null data, or data with no ad infos, is dropped. Unlike the load methods, this does not
        // check loader, so init must have run first.
        if (data != null && data.getAdInfos() != null && data.getAdInfos().size() > 0) {
            loader.cache(data);
        }
    }

    /**
     * 在 Activity 上下文中加载广告
     * @param activity 活动上下文
     * @param slot     广告位信息
     * @param listener 监听器
     */
    public static void loadAdInActivity(Activity activity, QlickAdSlot slot, AdListener2<AdInfo2> listener) {
        // Until init has run with a non-null context, every load method returns without calling
        // the listener.
        if (loader != null) {
            loader.loadInActivity(activity, slot, listener);
        }
    }

    /**
     * 在 Context 上下文中加载广告
     * @param context  上下文
     * @param slot     广告位信息
     * @param listener 监听器
     */
    public static void loadAdWithContext(Context context, QlickAdSlot slot, AdListener2<AdInfo2> listener) {
        if (loader != null) {
            loader.loadWithContext(context, slot, listener);
        }
    }

    /**
     * 延迟加载广告
     * @param context  上下文
     * @param slot     广告位信息
     * @param listener 监听器
     */
    public static void loadAdDeferred(Context context, QlickAdSlot slot, AdListener2<AdInfo2> listener) {
        if (loader != null) {
            loader.loadDeferred(context, slot, listener);
        }
    }

    /**
     * 缓冲加载广告
     * @param context  上下文
     * @param slot     广告位信息
     * @param listener 监听器
     */
    public static void loadAdBuffered(Context context, QlickAdSlot slot, AdListener2<AdInfo2> listener) {
        if (loader != null) {
            loader.loadBuffered(context, slot, listener);
        }
    }

    /**
     * 发起广告请求
     * @param context  上下文
     * @param slot     广告位信息
     * @param listener 监听器
     */
    public static void requestAd(Context context, QlickAdSlot slot, AdListener2<AdInfo2> listener) {
        if (loader != null) {
            loader.requestAd(context, slot, listener);
        }
    }

    /**
     * 在 Activity 上下文中发起广告请求
     * @param activity 活动上下文
     * @param slot     广告位信息
     * @param listener 监听器
     */
    public static void requestAdInActivity(Activity activity, QlickAdSlot slot, AdListener2<AdInfo2> listener) {
        if (loader != null) {
            loader.requestInActivity(activity, slot, listener);
        }
    }

    /**
     * 初始化广告加载器
     * @param context 应用上下文
     */
    public static void init(Context context) {
        // Each call replaces the loader with a fresh AdLoaderImpl. A null context keeps any
        // earlier loader in place.
        if (context != null) {
            loader = new AdLoaderImpl();
            loader.init(context);
        } else {
            NullContextHandler.handle();
        }
    }
}
