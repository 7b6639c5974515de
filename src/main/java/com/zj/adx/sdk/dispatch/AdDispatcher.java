/*
 * Routes each ad-load request for a slot to one of the registered ad providers, and itself
 * implements QlickNative so callers see a single provider. Every load method wraps the caller's
 * listener in a callback and rejects an empty slot ID or a device refused by AntiSpamManager. It
 * then fetches and prepares the slot's BidBucket from the AdRepository set through
 * setRequestConfig. Reward-video, auto-render and single-bid interstitial loads pick one creative
 * by weighted random draw. Splash, banner and native-express loads send a single bid straight to
 * its provider, and these three plus interstitial fan several bids out in parallel through a
 * ConcurrentLoader. Providers live in a name-keyed map filled by registerProvider, and lookups
 * that find nothing yield EMPTY_PROVIDER rather than null.
 */
package com.zj.adx.sdk.dispatch;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zj.adx.sdk.antispam.AntiSpamManager;
import com.zj.adx.sdk.ad2.AdCreative;
import com.zj.adx.sdk.ad2.AdScene;
import com.zj.adx.sdk.api.QlickAdSlot;
import com.zj.adx.sdk.api.QlickNative;
import com.zj.adx.sdk.dispatch2.BidBucket;
import com.zj.adx.sdk.image.ConfigStore;
import com.zj.adx.sdk.concurrent.ConcurrentInteractionListener;
import com.zj.adx.sdk.concurrent.ConcurrentLoader;
import com.zj.adx.sdk.concurrent.ConcurrentNativeExpressListener;
import com.zj.adx.sdk.concurrent.ConcurrentSplashListener;
import com.zj.adx.sdk.callback.FeedAdCallback;
import com.zj.adx.sdk.callback.InteractionAdCallback;
import com.zj.adx.sdk.callback.NativeExpressAdCallback;
import com.zj.adx.sdk.callback.RenderAdCallback;
import com.zj.adx.sdk.callback.RewardVideoAdCallback;
import com.zj.adx.sdk.callback.SplashAdCallback;
import com.zj.adx.sdk.repository.AdRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * description: 这个类实现竞价策略处理
 */

public class AdDispatcher implements QlickNative {

    public static final String PROVIDER_TAG_PREFIX = "QlickDispatchProvider:";
    /**
     * Timeout handed to each ConcurrentLoader when several creatives are requested in parallel.
     */
    public static final long CONCURRENT_TIMEOUT_MS = 3000L;
    public static final long WAIT_TIMEOUT_MS = 5000L;
    public static ConfigStore configStore = new ConfigStore();
    /**
     * Shared fallback returned by the lookup methods whenever no provider matches, so dispatch
     * code can call it without a null check.
     */
    public static final QlickNative EMPTY_PROVIDER = new ProviderWrapper(null);
    /**
     * Source of buckets and scene configs; it must be set through setRequestConfig before any load
     * call, otherwise the first repository access throws and the load reports error 50011.
     */
    public AdRepository requestConfig;
    /**
     * Keyed by each provider's getName(); the values are the ProviderWrapper instances created in
     * registerProvider.
     */
    public Map<String, QlickNative> providers = new HashMap<>();

    /**
     * 按权重区间随机:
     * - totalWeight 取自 bucket
     * - rand = random(totalWeight)
     * - 累加 weight, 一旦 rand < 累加值, 返回当前 item
     */
    public AdCreative selectPolicyItem(BidBucket bidBucket) {
        // Null and zero-weight creatives are dropped first, so they can never be drawn even when
        // they sit at the front of the bucket.
        List<AdCreative> viableItems = new ArrayList<>();
        for (AdCreative adCreative : bidBucket.getBids()) {
            // 跳过空项和 weight 为 0 的项
            if (adCreative == null) {
                continue;
            }
            if (adCreative.getWeight() == 0) {
                continue;
            }
            viableItems.add(adCreative);
        }

        // The draw range comes from the bucket's own total, not from the sum of the kept weights;
        // when that total exceeds the sum, draws past the sum fall through to return null. A
        // non-positive total is forced to 1 because Random.nextInt rejects bounds below 1.
        int totalWeight = bidBucket.getTotalWeight();
        if (totalWeight <= 0) {
            totalWeight = 1;
        }

        int random = new Random().nextInt(totalWeight);

        // Example: kept weights 2 and 3 with a total of 5 give a draw in 0..4; draws 0 and 1 reach
        // sum 2 first and pick the first creative, while draws 2 to 4 need sum 5 and pick the
        // second.
        int currentSum = 0;
        for (AdCreative adCreative : viableItems) {
            currentSum += adCreative.getWeight();
            if (currentSum > random) {
                return adCreative;
            }
        }
        // Reached when nothing was kept or the draw lies beyond the kept weights; resolveProvider
        // maps this result to EMPTY_PROVIDER.
        return null;
    }

    @Override
    public String getName() {
        return "dispatcher";
    }

    @Override
    public void init(Context context, QLickSDKInitListener qlickSDKInitListener) {
        // 初始化所有 provider
        for (Map.Entry<String, QlickNative> entry : providers.entrySet()) {
            // Each registered provider receives the same context and listener; with an empty map
            // nothing is initialized, and this method never calls the listener itself.
            entry.getValue().init(context, qlickSDKInitListener);
        }
    }

    @Override
    public void loadAutoExpressRenderAd(Context context, QlickAdSlot slot, FeedAdListener listener) {
        // Validation errors raised here and the chosen provider's own callbacks both go through
        // this wrapper rather than the raw listener.
        FeedAdCallback dispatcherListener = new FeedAdCallback(listener);
        try {
            // Error codes used by every load method: 50002 for an empty slot ID, 50010 when the
            // anti-spam check refuses the device, 50001 for a missing or empty bucket, and 50011
            // for any exception thrown while dispatching.
            if (TextUtils.isEmpty(slot.getSlotID())) {
                String msg = "slotId 为空, 请确认AdSlot参数";
                dispatcherListener.onError(50002, msg);
                return;
            }

            if (!AntiSpamManager.getInstance().isGlobalAllowed()) {
                dispatcherListener.onError(50010, "当前设备环境不安全，请联系客服人员");
                return;
            }
            // A null bucket is not rejected on this path. resolveSlotProvider fetches the bucket
            // again for the weighted draw, and a null or empty one then yields EMPTY_PROVIDER.
            BidBucket bidBucket = requestConfig.getBucket(slot.getSlotID());

            requestConfig.prepareBucket(bidBucket);

            QlickNative provider = resolveSlotProvider(slot);

            provider.loadAutoExpressRenderAd(context, slot, dispatcherListener);
        } catch (Exception e) {
            String msg = "loadAutoRenderAd 失败，" + e.getMessage();
            dispatcherListener.onError(50011, msg);
        }
    }

    @Override
    public void loadAutoRenderAd(final Context context, final QlickAdSlot slot, final RenderAdListener listener) {
        // Follows the same validation and weighted-draw path as loadAutoExpressRenderAd; only the
        // callback type and the provider method called differ.
        RenderAdCallback dispatcherListener = new RenderAdCallback(listener);
        try {
            if (TextUtils.isEmpty(slot.getSlotID())) {
                String msg = "slotId 为空, 请确认AdSlot参数";
                dispatcherListener.onError(50002, msg);
                return;
            }

            if (!AntiSpamManager.getInstance().isGlobalAllowed()) {
                dispatcherListener.onError(50010, "当前设备环境不安全，请联系客服人员");
                return;
            }
            BidBucket bidBucket = requestConfig.getBucket(slot.getSlotID());

            requestConfig.prepareBucket(bidBucket);

            QlickNative provider = resolveSlotProvider(slot);

            provider.loadAutoRenderAd(context, slot, dispatcherListener);
        } catch (Exception e) {
            String msg = "loadAutoRenderAd 失败，" + e.getMessage();
            dispatcherListener.onError(50011, msg);
        }
    }

    @Override
    public void loadBannerExpressAd(Activity activity, QlickAdSlot slot, NativeExpressAdListener listener) {
        NativeExpressAdCallback dispatcherListener = new NativeExpressAdCallback(listener);

        try {
            if (TextUtils.isEmpty(slot.getSlotID())) {
                String msg = "slotId 为空， 请确认AdSlot参数";
                dispatcherListener.onError(50002, msg);
                return;
            }

            if (!AntiSpamManager.getInstance().isGlobalAllowed()) {
                dispatcherListener.onError(50010, "当前设备环境不安全，请联系客服人员");
                return;
            }
            BidBucket bidBucket = requestConfig.getBucket(slot.getSlotID());
            // Unlike the weighted-draw paths, a missing or empty bucket is rejected here with
            // 50001 before any provider is chosen.
            if (bidBucket == null || bidBucket.isEmpty()) {
                dispatcherListener.onError(50001, "No provider");
                return;
            }

            List<AdCreative> bids = bidBucket.getBids();

            // Each load method asks for its own scene code: 1002 here, 1001 for interstitial, 1003
            // for reward video, 1004 for native express and 1000 for splash. The result is stored
            // on the slot before dispatch.
            AdScene.AdSceneConfig adSceneConfig = requestConfig.sceneConfigFor(1002);

            requestConfig.prepareBucket(bidBucket);

            slot.setSceneConfig(adSceneConfig);
            // 1. 没配置多资源或多资源只有1个使用如下逻辑
            if (1 == bids.size()) {
                //单资源
                slot.setDispatchPolicyItem(bids.get(0));

                // A single bid skips the weighted draw, so even a zero-weight creative is
                // requested. Its provider is looked up directly, and the customer slot ID is not
                // copied onto the slot as resolveProvider would do.
                QlickNative provider = getProviderFor(slot.getDispatchPolicyItem());

                provider.loadBannerExpressAd(activity, slot, dispatcherListener);
                return;
            }
            // 2. 以下逻辑为多资源, 并发请求各 provider
            slot.setConcurrent(true);
            // With several bids the slot is flagged concurrent. The loader receives the bucket,
            // the wrapped callback and the 3000 ms timeout, while each per-creative listener below
            // receives the caller's raw listener.
            ConcurrentLoader concurrentLoader = new ConcurrentLoader(bidBucket, dispatcherListener, CONCURRENT_TIMEOUT_MS);

            // One counter instance is passed to every per-creative listener, giving them shared
            // state across the parallel requests.
            final AtomicInteger count = new AtomicInteger();

            for (AdCreative adCreative : bids) {
                // Each creative gets its own slot built from the original one, and creatives the
                // loader does not accept are skipped without a request.
                QlickAdSlot concurrentSlot = concurrentLoader.buildSlot(activity, slot, adCreative);
                if (!concurrentLoader.accepts(concurrentSlot, bidBucket, adCreative)) {
                    adCreative.getProviderName();
                    continue;
                }
                concurrentSlot.setCategoryType(1);
                ConcurrentNativeExpressListener concurrentListener = concurrentLoader.createListener(slot, concurrentSlot, count, listener);
                // begin() runs on each listener before its provider is asked to load, so it
                // precedes any callback that provider delivers synchronously.
                concurrentListener.begin();
                QlickNative provider = getProviderFor(adCreative);

                provider.loadBannerExpressAd(activity, concurrentSlot, concurrentListener);
            }
            // start() and finish() run only after every accepted creative has been dispatched;
            // when none was accepted, no request is made but the loader is still started and
            // finished.
            concurrentLoader.start();
            concurrentLoader.finish();
        } catch (Exception e) {
            String msg = "loadBannerExpressAd 失败，" + e.getMessage();
            dispatcherListener.onError(50011, msg);
        }
    }

    @Override
    public void loadInterstitialAd(Activity activity, QlickAdSlot slot, InteractionExpressAdListener listener) {
        InteractionAdCallback dispatcherListener = new InteractionAdCallback(listener);

        try {
            if (TextUtils.isEmpty(slot.getSlotID())) {
                String msg = "slotId 为空， 请确认AdSlot参数";
                dispatcherListener.onError(50002, msg);
                return;
            }

            if (!AntiSpamManager.getInstance().isGlobalAllowed()) {
                dispatcherListener.onError(50010, "当前设备环境不安全，请联系客服人员");
                return;
            }
            BidBucket bidBucket = requestConfig.getBucket(slot.getSlotID());

            // Here the scene config and prepareBucket come before the null-or-empty check, so
            // prepareBucket is also reached with a missing bucket.
            AdScene.AdSceneConfig adSceneConfig = requestConfig.sceneConfigFor(1001);

            requestConfig.prepareBucket(bidBucket);

            slot.setSceneConfig(adSceneConfig);
            if (bidBucket == null || bidBucket.isEmpty()) {
                dispatcherListener.onError(50001, "No provider");
                return;
            }
            List<AdCreative> bids = bidBucket.getBids();

            if (1 == bids.size()) {
                //单资源使用动态加载渠道逻辑:
                QlickNative provider = resolveSlotProvider(slot);
                provider.loadInterstitialAd(activity, slot, dispatcherListener);
                return;
            }

            // 以下逻辑为多资源, 并发请求各 provider
            slot.setConcurrent(true);
            // Same parallel fan-out as loadBannerExpressAd, using interaction listeners.
            ConcurrentLoader concurrentLoader = new ConcurrentLoader(bidBucket, dispatcherListener, CONCURRENT_TIMEOUT_MS);

            final AtomicInteger count = new AtomicInteger();

            for (AdCreative adCreative : bids) {
                // 开启多资源配置
                QlickAdSlot concurrentSlot = concurrentLoader.buildSlot(activity, slot, adCreative);
                if (!concurrentLoader.accepts(concurrentSlot, bidBucket, adCreative)) {
                    adCreative.getProviderName();
                    continue;
                }

                concurrentSlot.setCategoryType(1);
                ConcurrentInteractionListener concurrentListener = concurrentLoader.createListener(slot, concurrentSlot, count, listener);
                concurrentListener.begin();
                QlickNative provider = getProviderFor(adCreative);
                provider.loadInterstitialAd(activity, concurrentSlot, concurrentListener);
            }
            concurrentLoader.start();
            concurrentLoader.finish();
        } catch (Exception e) {
            String msg = "loadInterstitialAd 失败，" + e.getMessage();
            dispatcherListener.onError(50011, msg);
        }
    }

    @Override
    public void loadNativeExpressAd(Context context, QlickAdSlot slot, NativeExpressAdListener listener) {
        NativeExpressAdCallback dispatcherListener = new NativeExpressAdCallback(listener);

        try {
            if (TextUtils.isEmpty(slot.getSlotID())) {
                String msg = "slotId 为空， 请确认AdSlot参数";
                dispatcherListener.onError(50002, msg);
                return;
            }

            if (!AntiSpamManager.getInstance().isGlobalAllowed()) {
                dispatcherListener.onError(50010, "当前设备环境不安全，请联系客服人员");
                return;
            }
            BidBucket bidBucket = requestConfig.getBucket(slot.getSlotID());
            if (bidBucket == null || bidBucket.isEmpty()) {
                dispatcherListener.onError(50001, "No provider");
                return;
            }

            List<AdCreative> bids = bidBucket.getBids();

            AdScene.AdSceneConfig adSceneConfig = requestConfig.sceneConfigFor(1004);

            requestConfig.prepareBucket(bidBucket);

            slot.setSceneConfig(adSceneConfig);
            // 1. 没配置多资源或多资源只有1个使用如下逻辑
            if (1 == bids.size()) {
                //单资源
                slot.setDispatchPolicyItem(bids.get(0));

                QlickNative provider = getProviderFor(slot.getDispatchPolicyItem());

                provider.loadNativeExpressAd(context, slot, dispatcherListener);
                return;
            }
            // 2. 以下逻辑为多资源, 并发请求各 provider
            slot.setConcurrent(true);
            ConcurrentLoader concurrentLoader = new ConcurrentLoader(bidBucket, dispatcherListener, CONCURRENT_TIMEOUT_MS);

            final AtomicInteger count = new AtomicInteger();


            for (AdCreative adCreative : bids) {
                // 开启多资源配置
                QlickAdSlot concurrentSlot = concurrentLoader.buildSlot(context, slot, adCreative);
                if (!concurrentLoader.accepts(concurrentSlot, bidBucket, adCreative)) {
                    adCreative.getProviderName();
                    continue;
                }
                concurrentSlot.setCategoryType(1);
                ConcurrentNativeExpressListener concurrentListener = concurrentLoader.createListener(slot, concurrentSlot, count, listener);
                concurrentListener.begin();
                QlickNative provider = getProviderFor(adCreative);
                provider.loadNativeExpressAd(context, concurrentSlot, concurrentListener);
            }
            concurrentLoader.start();
            concurrentLoader.finish();
        } catch (Exception e) {
            String msg = "loadNativeExpressAd 失败，" + e.getMessage();
            dispatcherListener.onError(50011, msg);
        }
    }

    @Override
    public void loadRewardVideoAd(Activity activity, QlickAdSlot slot, final RewardVideoAdListener listener) {
        RewardVideoAdCallback dispatcherListener = new RewardVideoAdCallback(listener);

        try {
            if (TextUtils.isEmpty(slot.getSlotID())) {
                String msg = "slotId 为空， 请确认AdSlot参数";
                dispatcherListener.onError(50002, msg);
                return;
            }

            if (!AntiSpamManager.getInstance().isGlobalAllowed()) {
                dispatcherListener.onError(50010, "当前设备环境不安全，请联系客服人员");
                return;
            }
            // There is no bucket check and no parallel path: every request goes through the
            // weighted draw, which returns EMPTY_PROVIDER for a missing or empty bucket.
            BidBucket bidBucket = requestConfig.getBucket(slot.getSlotID());

            AdScene.AdSceneConfig adSceneConfig = requestConfig.sceneConfigFor(1003);

            requestConfig.prepareBucket(bidBucket);

            slot.setSceneConfig(adSceneConfig);

            // 按权重选择 provider
            QlickNative provider = resolveSlotProvider(slot);
            provider.loadRewardVideoAd(activity, slot, dispatcherListener);
        } catch (Exception e) {
            String msg = "loadRewardVideoAd 失败，" + e.getMessage();
            dispatcherListener.onError(50011, msg);
        }
    }

    @Override
    public void loadSplashAd(Activity activity, QlickAdSlot slot, SplashAdListener listener) {
        SplashAdCallback dispatcherListener = new SplashAdCallback(listener);

        try {
            if (TextUtils.isEmpty(slot.getSlotID())) {
                String msg = "slotId 为空， 请确认AdSlot参数";
                dispatcherListener.onError(50002, msg);
                return;
            }

            if (!AntiSpamManager.getInstance().isGlobalAllowed()) {
                dispatcherListener.onError(50010, "当前设备环境不安全，请联系客服人员");
                return;
            }
            BidBucket bidBucket = requestConfig.getBucket(slot.getSlotID());
            if (bidBucket == null || bidBucket.isEmpty()) {
                dispatcherListener.onError(50001, "No provider");
                return;
            }

            List<AdCreative> bids = bidBucket.getBids();

            AdScene.AdSceneConfig adSceneConfig = requestConfig.sceneConfigFor(1000);

            requestConfig.prepareBucket(bidBucket);

            slot.setSceneConfig(adSceneConfig);
            // 1. 没配置多资源或多资源只有1个使用如下逻辑
            if (1 == bids.size()) {
                //单资源
                slot.setDispatchPolicyItem(bids.get(0));
                QlickNative provider = getProviderFor(slot.getDispatchPolicyItem());
                provider.loadSplashAd(activity, slot, dispatcherListener);
                return;
            }
            // 2. 以下逻辑为多资源, 并发请求各 provider
            slot.setConcurrent(true);
            // Splash uses the same split into single-bid and parallel paths as the banner and
            // native-express loads, with splash listeners.
            ConcurrentLoader concurrentLoader = new ConcurrentLoader(bidBucket, dispatcherListener, CONCURRENT_TIMEOUT_MS);

            final AtomicInteger count = new AtomicInteger();

            for (AdCreative adCreative : bids) {
                // 开启多资源配置
                QlickAdSlot concurrentSlot = concurrentLoader.buildSlot(activity, slot, adCreative);
                if (!concurrentLoader.accepts(concurrentSlot, bidBucket, adCreative)) {
                    adCreative.getProviderName();
                    continue;
                }

                concurrentSlot.setCategoryType(1);
                ConcurrentSplashListener concurrentListener = concurrentLoader.createListener(slot, concurrentSlot, count, listener);
                concurrentListener.begin();

                int weight = adCreative.getWeight();

                QlickNative provider = getProviderFor(adCreative);
                provider.loadSplashAd(activity, concurrentSlot, concurrentListener);
            }
            concurrentLoader.start();
            concurrentLoader.finish();
        } catch (Exception e) {
            String msg = "loadSplashAd 失败，" + e.getMessage();
            dispatcherListener.onError(50011, msg);
        }
    }

    /**
     * Returns this so setup can be chained with registerProvider.
     */
    public AdDispatcher setRequestConfig(AdRepository requestConfig) {
        this.requestConfig = requestConfig;
        return this;
    }

    /**
     * Never returns null: a null creative and a provider name with no registration both yield
     * EMPTY_PROVIDER.
     */
    public final QlickNative getProviderFor(AdCreative adCreative) {
        if (adCreative == null) {
            return EMPTY_PROVIDER;
        }
        QlickNative provider = providers.get(adCreative.getProviderName());
        if (provider == null) {
            return EMPTY_PROVIDER;
        }
        return provider;
    }

    /**
     * Returns the map's live key view, so names registered later also appear in a set obtained
     * earlier.
     */
    public Set<String> getProviderNames() {
        if (providers == null) {
            return Collections.emptySet();
        }
        return providers.keySet();
    }

    public AdDispatcher registerProvider(QlickNative provider) {
        // Registering a second provider with the same getName() replaces the first. Lookups return
        // the wrapper, not the object passed in.
        providers.put(provider.getName(), new ProviderWrapper(provider));
        return this;
    }

    /**
     * A successful draw writes the chosen creative and its customer slot ID onto the slot as a
     * side effect. The map lookup returns null when the creative names an unregistered provider;
     * resolveSlotProvider turns that into EMPTY_PROVIDER, but direct callers must handle it.
     */
    public final QlickNative resolveProvider(QlickAdSlot adSlot, BidBucket bidBucket) {
        if (bidBucket == null || bidBucket.isEmpty()) {
            return EMPTY_PROVIDER;
        }
        // 按权重选出一个资源
        AdCreative policyItem = selectPolicyItem(bidBucket);
        if (policyItem != null) {
            adSlot.setDispatchPolicyItem(policyItem);
            adSlot.setCustomerSlotID(policyItem.getCustomerSlotId());
            return providers.get(policyItem.getProviderName());
        }
        return EMPTY_PROVIDER;
    }

    public final QlickNative resolveSlotProvider(QlickAdSlot slot) {
        // Fetches the bucket from the repository again instead of taking one from the caller, so
        // it sees whatever the repository returns at this moment.
        BidBucket bidBucket = requestConfig.getBucket(slot.getSlotID());
        QlickNative provider = resolveProvider(slot, bidBucket);
        if (provider == null) {
            return EMPTY_PROVIDER;
        }
        String providerName = provider.getName();
        String.format("请求广告位: %s, 使用消耗方: %s", slot.getCSlotID(), providerName);
        return provider;
    }

    public final String readPreference(Context context, String name, String key) {
        // Reads from app-private SharedPreferences; a missing key and an empty value both come
        // back as an empty string, so the result is never null.
        String value = context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }
}
