/*
 * Decides when to prefetch ad creative files for the most recently requested ad slot, and
 * downloads them within daily limits. getInstance returns one instance per scene and slot pair, or
 * DEFAULT_CACHE, which never preloads. saveLastSlot or resetLastSplash calls schedulePreload,
 * which posts preloadTask. That task runs preload: if shouldPreload allows, it loads ads through
 * AdLoader and hands them to preloadFiles on the instance's single-thread executor. Request
 * counts, failure counts and bytes downloaded are stored as JSON strings in the instance config
 * and are treated as zero when their timestamp is not today; computeDelay uses them to space runs
 * and back off after failures.
 */
package com.zj.adx.sdk.cache;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zj.adx.sdk.ad2.AdCreative;
import com.zj.adx.sdk.ad2.AdData;
import com.zj.adx.sdk.ad2.AdError;
import com.zj.adx.sdk.ad2.AdInfo2;
import com.zj.adx.sdk.ad2.AdListener2;
import com.zj.adx.sdk.api.QlickAdSlot;
import com.zj.adx.sdk.core.SdkContext;
import com.zj.adx.sdk.data.AdRepository;
import com.zj.adx.sdk.image.AppUtils;
import com.zj.adx.sdk.image.DiskCache;
import com.zj.adx.sdk.image.ImageBatchLoader;
import com.zj.adx.sdk.image.ImageLoader;
import com.zj.adx.sdk.image.Scheduler;
import com.zj.adx.sdk.meta.SdkMeta;
import com.zj.adx.sdk.model.AdStyleInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 预下载缓存
 */
public class PreloadCache extends BaseCache {
    //全局配置缓存库
    public static final CacheConfig GLOBAL_CONFIG = new CacheConfig("ad_cache_global_config",
            "ad_cache_for_default_default", 0L);
    //默认缓存库实例
    public static final PreloadCache DEFAULT_CACHE = new PreloadCache(0, "default",
            "default", GLOBAL_CONFIG);
    //缓存集合，用于支持不属于 default 实例
    public static final Map<String, PreloadCache> CACHES = new ConcurrentHashMap<>();
    /**
     * Set by the first non-default instance that getInstance creates, which then clears its own
     * preload record; later instances keep theirs.
     */
    public static final AtomicBoolean INITIALIZED = new AtomicBoolean(false);
    //预下载时间间隔
    public static final long PRELOAD_INTERVAL_MS = 15 * 60 * 1000;
    //最大预下载次数
    public static final long MAX_DAILY_REQUESTS = 8l;
    //一周
    public static final long ONE_WEEK_MS = 7 * 24 * 60 * 60 * 1000;
    //预下载最大字节数
    public static final long MAX_PRELOAD_BYTES = 5l * 1024 * 1024;
    //预下载文件最大字节数
    public static final long MAX_FILE_BYTES = 512 * 1024;

    /**
     * Byte cap used on Wi-Fi and MAX_CACHE_BYTES otherwise. preloadFiles takes the smaller of the
     * cap and MAX_PRELOAD_BYTES, so the daily room is at most 5 MB on Wi-Fi and 3 MB elsewhere.
     */
    public static final long MAX_CACHE_BYTES_VIP = 50 * 1024 * 1024;
    public static final long MAX_CACHE_BYTES = 3 * 1024 * 1024;

    public final int scene;
    public final String slotId;
    public final String slotConsumerId;
    public final CacheConfig config;
    /**
     * One worker thread per instance, so the preloadFiles jobs of an instance run one after
     * another.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Guards the read-modify-write of the daily byte total in getTodayTotalSize and addDailySize.
     */
    public final Object lock = new Object();

    /**
     * Re-posts itself after each run while canPreload holds, using computeDelay as the wait. A run
     * therefore repeats until the daily count or byte limit is reached or the slot record expires.
     * Any exception ends the chain, because nothing re-posts it.
     */
    public final Runnable preloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                preload();
                if (canPreload()) {
                    Scheduler.postDelayed(this, computeDelay());
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    };

    /**
     * 今日已预下载文件总大小
     */
    public static class SizeRecord {
        /**
         * 当日已下载大小
         */
        public long downloadSize;
        //最后一次请求时间
        public long lastRequestTime;
        public boolean valid;

        /**
         * An empty string, malformed JSON or a missing key leaves valid false and both fields 0;
         * valid is set only after both fields parse.
         */
        public SizeRecord(String json) {
            try {
                if (TextUtils.isEmpty(json))
                    return;

                JSONObject jsonObject = new JSONObject(json);
                downloadSize = jsonObject.getLong("downloadSize");
                lastRequestTime = jsonObject.getLong("lastRequestTime");
                valid = true;
            } catch (Exception e) {
                e.getMessage();
            }
        }

        public SizeRecord(long downloadSize, long lastRequestTime) {
            this.downloadSize = downloadSize;
            this.lastRequestTime = lastRequestTime;
            this.valid = true;
        }

        public String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("downloadSize", downloadSize);
                jsonObject.put("lastRequestTime", lastRequestTime);
            } catch (Exception e) {
                e.getMessage();
            }
            return jsonObject.toString();
        }
    }


    /**
     * 广告预下载次数记录
     */
    public static class CountRecord {
        //请求次数
        public int requestCount;
        //最后一次请求时间
        public long lastRequestTime;
        public boolean valid;

        /**
         * Parses like SizeRecord: valid stays false unless both requestCount and lastRequestTime
         * are read.
         */
        public CountRecord(String json) {
            try {
                if (TextUtils.isEmpty(json))
                    return;

                JSONObject jsonObject = new JSONObject(json);
                requestCount = jsonObject.getInt("requestCount");
                lastRequestTime = jsonObject.getLong("lastRequestTime");
                valid = true;
            } catch (Exception e) {
                e.getMessage();
            }
        }

        public CountRecord(int requestCount, long lastRequestTime) {
            this.requestCount = requestCount;
            this.lastRequestTime = lastRequestTime;
            this.valid = true;
        }

        public String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("requestCount", requestCount);
                jsonObject.put("lastRequestTime", lastRequestTime);
            } catch (Exception e) {
                e.getMessage();
            }
            return jsonObject.toString();
        }
    }

    /**
     * 广告信息
     */
    public static class LoadRecord {
        //广告位
        public String slotId;
        //自定义广告位
        public String customerSlotId;
        //请求时间
        public long requestTime;
        public boolean legal;

        /**
         * legal is true only when both ids parse and are non-empty. Malformed JSON or a missing
         * key leaves it false.
         */
        public LoadRecord(String json) {
            try {
                if (TextUtils.isEmpty(json))
                    return;

                JSONObject jsonObject = new JSONObject(json);
                slotId = jsonObject.getString("slotId");
                customerSlotId = jsonObject.getString("customerSlotId");
                requestTime = jsonObject.getLong("requestTime");
                legal = !(TextUtils.isEmpty(slotId) || TextUtils.isEmpty(customerSlotId));
            } catch (Exception e) {
                e.getMessage();
            }
        }

        public LoadRecord(String slotId, String customerSlotId, long requestTime) {
            this.slotId = slotId;
            this.customerSlotId = customerSlotId;
            this.requestTime = requestTime;
            this.legal = !(TextUtils.isEmpty(slotId) || TextUtils.isEmpty(customerSlotId));
        }

        public String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("slotId", slotId);
                jsonObject.put("customerSlotId", customerSlotId);
                jsonObject.put("requestTime", requestTime);
            } catch (Exception e) {
                e.getMessage();
            }
            return jsonObject.toString();
        }

        @Override
        public String toString() {
            return "AdLoadRecord{" +
                    "slotId='" + slotId + '\'' +
                    ", customerSlotId='" + customerSlotId + '\'' +
                    ", requestTime=" + requestTime +
                    ", isLegal=" + legal +
                    '}';
        }
    }


    /**
     * A null config falls back to GLOBAL_CONFIG, which makes isValidSlot false for this instance.
     * The config is attached as a CacheSource.Config before it is set.
     */
    public PreloadCache(int scene, String slotId, String slotConsumerId, CacheConfig config) {
        this.scene = scene;
        this.slotId = slotId;
        this.slotConsumerId = slotConsumerId;
        this.config = (config != null) ? config : GLOBAL_CONFIG;
        attach((CacheSource.Config) this.config);
        setConfig(this.config);
    }

    public static PreloadCache getInstance(QlickAdSlot adSlot) {
        return getInstance(adSlot.getScene(), adSlot.getSlotID(), adSlot.getCSlotID());
    }

    /**
     * Scene 0 or an empty id always gives DEFAULT_CACHE. Otherwise the key is scene_slot_consumer;
     * for example scene 1, slot "a", consumer "b" gives "1_a_b". Each new instance gets its own
     * config named from the two ids. Holding the CACHES lock keeps the get-then-put atomic, so one
     * key never gets two instances.
     */
    public static PreloadCache getInstance(int scene, String slotId, String slotConsumerId) {
        synchronized (CACHES) {
            if (scene == 0 || TextUtils.isEmpty(slotId) || TextUtils.isEmpty(slotConsumerId)) {
                return DEFAULT_CACHE;
            }
            String key = scene + "_" + slotId + "_" + slotConsumerId;
            PreloadCache cache = CACHES.get(key);
            if (cache == null) {
                CacheConfig newConfig = new CacheConfig("ad_cache_global_config",
                        "ad_cache_for_" + slotId + "_" + slotConsumerId, 0L);
                cache = new PreloadCache(scene, slotId, slotConsumerId, newConfig);
                CACHES.put(key, cache);
                if (INITIALIZED.compareAndSet(false, true)) {
                    cache.clearPreloadRecord();
                }
            }
            return cache;
        }
    }

    // 按最后请求的开屏广告位安排预下载
    public static void resetLastSplash() {
        // Only when both the splash slot and the consumer slot id were stored is a preload
        // scheduled. The -1 delay means schedulePreload uses computeDelay as it stands, and that
        // can be 0.
        String slotId = CachePrefs.getString("last_request_splash_slot_id");
        String consumerId = CachePrefs.getString("last_request_splash_consumer_slot_id");
        if (!TextUtils.isEmpty(slotId) && !TextUtils.isEmpty(consumerId)) {
            PreloadCache cache = PreloadCache.getInstance(AdStyleInfo.AdType.AD_SPLASH.value, slotId, consumerId);
            cache.schedulePreload(-1);
        }
    }

    // 记录最后广告位，1分钟后预下载
    public void saveLastSlot() {
        // DEFAULT_CACHE and GLOBAL_CONFIG instances record nothing. An empty slotId or
        // slotConsumerId makes the record illegal, so no preload is scheduled either.
        if (isValidSlot()) {
            LoadRecord currentLoadRecord = new LoadRecord(slotId, slotConsumerId, System.currentTimeMillis());
            if (currentLoadRecord.legal) {
                config.putGlobal("last_ad_slot_id", currentLoadRecord.toJson());
                schedulePreload(60000L);
            }
        }
    }

    // 清除最后广告位置记录
    public final void clearLastSlot() {
        config.putGlobal("last_ad_slot_id", "");
    }

    // 清除预下载记录
    public final void clearPreloadRecord() {
        config.put("last_ad_slot_preload_record", "");
    }

    // 清除磁盘缓存
    public void clearCache() {
        if (isValidSlot()) {
            DiskCache.getInstance(SdkContext.getContext()).clear();
        }
    }

    /**
     * ---------------------------- 以下为缓存实现 ----------------------------
     */
    public final boolean isValidSlot() {
        // False for the shared default instance and for any instance built with a null config;
        // preload, schedulePreload, saveLastSlot and clearCache all stop on false.
        return this != DEFAULT_CACHE && this.config != GLOBAL_CONFIG;
    }

    public final LoadRecord getLastSlotRecord() {
        // A stored empty string from clearLastSlot parses as illegal, so this returns null.
        String recordStr = this.config.getGlobal("last_ad_slot_id");
        LoadRecord legalLoadRecord = new LoadRecord(recordStr);
        if (legalLoadRecord.legal) {
            return legalLoadRecord;
        }
        return null;
    }

    public final long getLastPreloadTime() {
        String countRecordStr = this.config.get("last_ad_slot_preload_record");
        CountRecord countRecord = new CountRecord(countRecordStr);
        // 0 when no valid record exists, which DateUtils.isToday treats as not today in
        // computeDelay.
        return countRecord.valid ? countRecord.lastRequestTime : 0;
    }

    public final long getLastFailTime() {
        String countRecordStr = this.config.get("last_ad_slot_preload_fail_record");
        CountRecord countRecord = new CountRecord(countRecordStr);
        return countRecord.valid ? countRecord.lastRequestTime : 0;
    }

    public final long getTodayTotalSize() {
        synchronized (this.lock) {
            SizeRecord record = null;
            String countRecordStr = this.config.get("today_preload_total_size");
            if (!TextUtils.isEmpty(countRecordStr)) {
                SizeRecord parsed = new SizeRecord(countRecordStr);
                if (parsed.valid) {
                    record = parsed;
                }
            }
            // A record from an earlier day counts as zero bytes, so the daily total resets at
            // local midnight.
            if (record == null || !DateUtils.isToday(record.lastRequestTime)) {
                record = null;
            }
            return (record != null ? record : new SizeRecord(0, System.currentTimeMillis())).downloadSize;
        }
    }

    public final int getTodayRequestCount() {
        String countRecordStr = this.config.get("last_ad_slot_preload_record");
        CountRecord countRecord = new CountRecord(countRecordStr);
        // A count from an earlier day reads as 0.
        if (countRecord.valid && DateUtils.isToday(countRecord.lastRequestTime)) {
            return countRecord.requestCount;
        }
        return 0;
    }

    public final int getTodayFailCount() {
        String countRecordStr = this.config.get("last_ad_slot_preload_fail_record");
        CountRecord countRecord = new CountRecord(countRecordStr);
        if (countRecord.valid && DateUtils.isToday(countRecord.lastRequestTime)) {
            return countRecord.requestCount;
        }
        return 0;
    }

    public final void addDailySize(long fileSize) {
        synchronized (this.lock) {
            SizeRecord record = null;
            String countRecordStr = this.config.get("today_preload_total_size");
            if (!TextUtils.isEmpty(countRecordStr)) {
                SizeRecord parsed = new SizeRecord(countRecordStr);
                if (parsed.valid) {
                    record = parsed;
                }
            }
            // When today's record exists, its lastRequestTime is kept, so the timestamp marks the
            // first write of the day. A stale or missing record restarts from 0 with the current
            // time. Example: stored 1 MB today, fileSize 300 KB, saves 1.3 MB.
            if (record == null || !DateUtils.isToday(record.lastRequestTime)) {
                record = null;
            }
            SizeRecord current = (record != null ? record : new SizeRecord(0, System.currentTimeMillis()));
            current.downloadSize += fileSize;
            this.config.put("today_preload_total_size", current.toJson());
        }
    }

    public final void recordPreloadFailure() {
        String countRecordStr = this.config.get("last_ad_slot_preload_fail_record");
        CountRecord existing = new CountRecord(countRecordStr);
        // Example: 2 failures recorded today gives 3; a record from yesterday gives 1. The
        // timestamp is always reset to now, and computeDelay reads it as the last failure time.
        int newCount = existing.valid && DateUtils.isToday(existing.lastRequestTime)
                ? existing.requestCount + 1
                : 1;
        CountRecord updated = new CountRecord(newCount, System.currentTimeMillis());
        this.config.put("last_ad_slot_preload_fail_record", updated.toJson());
    }

    public final void recordPreloadRequest() {
        String countRecordStr = this.config.get("last_ad_slot_preload_record");
        CountRecord existing = new CountRecord(countRecordStr);
        // Incremented before the ad load starts, so a load that later fails still uses up one of
        // the MAX_DAILY_REQUESTS.
        int newCount = existing.valid && DateUtils.isToday(existing.lastRequestTime) ? existing.requestCount + 1 : 1;
        CountRecord updated = new CountRecord(newCount, System.currentTimeMillis());
        this.config.put("last_ad_slot_preload_record", updated.toJson());
    }


    public final void schedulePreload(long initialDelayMs) {
        if (!isValidSlot())
            return;
        if (!canPreload()) {
            return;
        }
        // A positive initialDelayMs is used only when computeDelay gives 0. Example: computeDelay
        // 0 with initialDelayMs 60000 waits 60 s, but computeDelay 300000 waits 300 s and the
        // initial delay is ignored.
        long delay = computeDelay();
        if (initialDelayMs > 0 && delay == 0) {
            delay = initialDelayMs;
        }
        Scheduler.postDelayed(this.preloadTask, delay);
    }

    public final boolean canPreload() {
        // 校验最后一次广告信息
        LoadRecord lastSlot = this.getLastSlotRecord();
        // Without a legal last-slot record, preloading is never allowed.
        if (lastSlot != null) {
            // 校验数据库中的广告
            boolean valid = false;
            AdRepository repository = SdkContext.getInstance().getRepository();
            if (repository != null) {
                // The slot counts only if the repository holds a creative from SdkMeta.SOURCE with
                // the same customer slot id; a null repository leaves valid false.
                List<AdCreative> creatives = repository.findBySlotId(lastSlot.slotId);
                for (AdCreative creative : creatives) {
                    if (SdkMeta.SOURCE.equals(creative.getSource()) && lastSlot.customerSlotId.equals(creative.getCustomerSlotId())) {
                        valid = true;
                        break;
                    }
                }
            }
            //校验广告信息是否过期
            long now = System.currentTimeMillis();
            long requestTime = lastSlot.requestTime;
            boolean notExpired = Math.abs(now - requestTime) < ONE_WEEK_MS;
            // With the branches below, the overall result is true only when the creative was
            // found, the record is under a week old, fewer than 8 requests ran today and under 5
            // MB was fetched today. Unlike shouldPreload, the 15 minute spacing is not checked
            // here.
            if (valid && !notExpired) {
                return false;
            }
            if (valid) {
                //校验当日次数
                long todayRequestCount = this.getTodayRequestCount();
                if (todayRequestCount >= MAX_DAILY_REQUESTS) {
                    return false;
                }
                // 校验当日预下载大小
                return this.getTodayTotalSize() < MAX_PRELOAD_BYTES;
            }
        }
        return false;
    }

    /**
     * Same checks as canPreload, plus at least PRELOAD_INTERVAL_MS since the last request. When
     * the creative is missing or the record is a week old, the last-slot record is cleared, so
     * later canPreload calls also return false.
     */
    public final boolean shouldPreload() {
        LoadRecord lastSlot = this.getLastSlotRecord();
        if (lastSlot != null) {
            boolean valid = false;
            AdRepository repository = SdkContext.getInstance().getRepository();
            if (repository != null) {
                List<AdCreative> creatives = repository.findBySlotId(lastSlot.slotId);
                for (AdCreative creative : creatives) {
                    if (SdkMeta.SOURCE.equals(creative.getSource()) && lastSlot.customerSlotId.equals(creative.getCustomerSlotId())) {
                        valid = true;
                        break;
                    }
                }
            }
            long now = System.currentTimeMillis();
            long requestTime = lastSlot.requestTime;
            boolean notExpired = Math.abs(now - requestTime) < ONE_WEEK_MS;
            boolean finalValid = valid && notExpired;
            if (finalValid) {
                long lastPreloadTime = this.getLastPreloadTime();
                long todayRequestCount = this.getTodayRequestCount();
                long todayTotalSize = this.getTodayTotalSize();
                if (todayRequestCount >= MAX_DAILY_REQUESTS) {
                    return false;
                }
                // Math.abs also lets a lastPreloadTime in the future pass once it is 15 min away.
                // A missing record gives 0, which always passes.
                boolean intervalOk = Math.abs(now - lastPreloadTime) >= PRELOAD_INTERVAL_MS;
                return intervalOk && todayTotalSize < MAX_PRELOAD_BYTES;
            }
            // 广告位无效或已过期，清除记录
            clearLastSlot();
        }
        return false;
    }

    public final List<String> sortByType(Set<String> urls) {
        List<String> result = new ArrayList<>();
        List<String> images = new ArrayList<>();
        List<String> videos = new ArrayList<>();
        List<String> others = new ArrayList<>();
        for (String url : urls) {
            // Matching is by substring anywhere in the URL, so "a.png?v=1" counts as an image.
            // Order inside each group follows the Set's iteration order.
            String lower = url.toLowerCase();
            if (lower.contains(".jpg") || lower.contains(".jpeg") ||
                    lower.contains(".png") || lower.contains(".gif") ||
                    lower.contains(".webp")) {
                images.add(url);
            } else if (lower.contains(".mp4") || lower.contains(".mov") ||
                    lower.contains(".avi") || lower.contains(".m3u8")) {
                videos.add(url);
            } else {
                others.add(url);
            }
        }
        // 图片优先请求
        result.addAll(images);
        result.addAll(others);
        // 视频最后请求
        result.addAll(videos);
        return result;
    }

    public final Set<String> getCachedUrls() {
        Set<String> cachedUrls = new HashSet<>();
        try {
            List<String> allDiskCache = DiskCache.getInstance(SdkContext.getContext()).getKeys();
            for (String cachedKey : allDiskCache) {
                // Disk keys that are not http or https URLs are dropped. If reading the keys
                // throws, the URLs gathered so far are returned.
                if (!cachedKey.startsWith("http://") && !cachedKey.startsWith("https://")) {
                    continue;
                }
                cachedUrls.add(cachedKey);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return cachedUrls;
    }

    public void preload() {
        if (!isValidSlot()) {
            return;
        }
        // An offline run counts as a failure, which lengthens the next computeDelay wait.
        if (!AppUtils.isNetworkAvailable(SdkContext.getContext())) {
            recordPreloadFailure();
            return;
        }
        LoadRecord lastSlot = this.getLastSlotRecord();
        if (lastSlot != null && this.shouldPreload()) {
            recordPreloadRequest();
            // On success the ads now held by this cache go to preloadFiles; a load error records
            // nothing.
            AdLoader.getInstance().load(scene, lastSlot.customerSlotId, this, 0, new AdListener2<AdInfo2>() {
                @Override
                public void onLoaded(AdInfo2 info2) {
                    List<AdInfo2> adInfoList = PreloadCache.this.getAdList();
                    preloadFiles(PreloadCache.this, adInfoList);
                }

                @Override
                public void onError(AdError adError) {
                    adError.getMessage();
                }
            });
        } else {
            // A shouldPreload refusal is also recorded as a failure, which raises the multiplier
            // in computeDelay.
            recordPreloadFailure();
        }
    }
    // ---------------------------- 以上为缓存实现结束 ----------------------------

    // ---------------------------- 以下为工具方法 ----------------------------
    public static boolean canPreloadSlot(PreloadCache cache) {
        return cache.canPreload();
    }

    public final long estimateSize(String url) {
        long size;
        String lowerUrl = url.toLowerCase();
        // Fixed guesses by extension stand in for real sizes. Example: .mp4 and .mov give 2 MB,
        // above MAX_FILE_BYTES, so selectUrls always skips them. A .m3u8 at 500 KB fits, and .avi
        // takes the 100 KB default.
        if (lowerUrl.contains(".jpg") || lowerUrl.contains(".jpeg")) {
            size = 150 * 1024;
        } else if (lowerUrl.contains(".png")) {
            size = 200 * 1024;
        } else if (lowerUrl.contains(".gif")) {
            size = 300 * 1024;
        } else if (lowerUrl.contains(".webp")) {
            size = 100 * 1024;
        } else if (lowerUrl.contains(".mp4") || lowerUrl.contains(".mov")) {
            size = 2 * 1024 * 1024;
        } else if (lowerUrl.contains(".m3u8")) {
            size = 500 * 1024;
        } else {
            size = 100 * 1024;
        }
        return size;
    }

    public static long getPreloadDelay(PreloadCache preloadCache) {
        return preloadCache.computeDelay();
    }

    /**
     * Returns 0 when neither a preload nor a failure happened today. Example: last preload at
     * 10:00, 2 failures today, last failure at 10:20; the next allowed time is 10:00 + 2 × 15 min
     * = 10:30, so at 10:20 this returns 600000. With no preload today the failures count from the
     * last failure instead: 2 failures, the last at 10:20, give 10:50.
     */
    public final long computeDelay() {
        long lastPreloadTime = getLastPreloadTime();
        long lastFailTime = getLastFailTime();
        long now = System.currentTimeMillis();
        boolean sameDayAsPreload = DateUtils.isToday(lastPreloadTime);
        boolean sameDayAsFail = DateUtils.isToday(lastFailTime);
        long anchorTime;
        int multiplier;
        if (sameDayAsPreload || sameDayAsFail) {
            // After a failure the wait grows with today's failure count, from today's last
            // preload or else the last failure. Otherwise it is one 15 min interval after the
            // last preload.
            if (lastFailTime > lastPreloadTime) {
                // When lastFailTime is later than lastPreloadTime and both are today, the wait
                // counts from the earlier preload. Multiplier 1 with a fresh preload record gives
                // exactly one interval.
                anchorTime = sameDayAsPreload ? lastPreloadTime : lastFailTime;
                multiplier = getTodayFailCount();
            } else {
                anchorTime = lastPreloadTime;
                multiplier = 1;
            }
            long intervalMs = multiplier * PRELOAD_INTERVAL_MS;
            long nextAllowedTime = anchorTime + intervalMs;
            if (nextAllowedTime > now) {
                return nextAllowedTime - now;
            }
        }
        return 0;
    }

    public static long getTodaySize(PreloadCache preloadCache) {
        return preloadCache.getTodayTotalSize();
    }

    public static void preloadFiles(PreloadCache preloadCache, List<AdInfo2> info2List) {
        preloadCache.preloadFiles(info2List);
    }

    public static List limitUrls(PreloadCache preloadCache, List<String> validUrls, long maxSize) {
        return preloadCache.selectUrls(validUrls, maxSize);
    }

    public static List sortUrls(PreloadCache preloadCache, Set<String> deduplicatedUrls) {
        return preloadCache.sortByType(deduplicatedUrls);
    }

    public static Set collectUrls(PreloadCache preloadCache) {
        return preloadCache.getCachedUrls();
    }

    //--------------------------------------------------------------------------
    // 文件缓存
    // ------------------------------------------------------

    public final List<String> selectUrls(List<String> urls, long maxSize) {
        List<String> result = new ArrayList<>();
        long totalSize = 0;
        // The list is taken in order. The first URL that would push the total past maxSize stops
        // the loop, even if a later smaller one would fit. URLs over MAX_FILE_BYTES are skipped
        // only after they pass the budget check, and at most 20 are returned. Example: maxSize 400
        // KB with a.jpg, b.png, c.gif gives 150 then 350, and c at 650 stops the loop, giving [a,
        // b].
        for (String url : urls) {
            long estimatedSize = estimateSize(url);
            if (totalSize + estimatedSize <= maxSize) {
                if (estimatedSize > MAX_FILE_BYTES) {
                    continue;
                }
                result.add(url);
                totalSize += estimatedSize;
                if (result.size() >= 20) {
                    break;
                }
            } else {
                break;
            }
        }

        return result;
    }

    public final void preloadFiles(final List<AdInfo2> info2List) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The network is checked again because the job runs later on the executor.
                    if (!AppUtils.isNetworkAvailable(SdkContext.getContext())) {
                        return;
                    }
                    boolean isWifi = AppUtils.isWifi(SdkContext.INSTANCE.appContext);
                    long maxCacheBytes = isWifi ? MAX_CACHE_BYTES_VIP : MAX_CACHE_BYTES;

                    long dailyTotalSize = getTodaySize(PreloadCache.this);

                    // 计算可预下载的剩余量
                    long remainingToday = Math.min(maxCacheBytes, MAX_PRELOAD_BYTES) - dailyTotalSize;
                    if (remainingToday <= 0) {
                        return;
                    }
                    // The set drops duplicate URLs across ads, and URLs already present in the
                    // disk cache are left out.
                    Set<String> urlSet = new HashSet<>();
                    Set<String> cachedUrls = getCachedUrls();
                    // 解析广告素材的url
                    for (AdInfo2 info2 : info2List) {
                        List<AdData> creativeList = info2.getAds();
                        if (creativeList == null || creativeList.isEmpty()) continue;
                        for (AdData data : creativeList) {
                            if (data == null) continue;
                            // 下载imageUrl
                            if (!TextUtils.isEmpty(data.getImageUrl())) {
                                String url = data.getImageUrl();
                                if (!cachedUrls.contains(url)) {
                                    urlSet.add(url);
                                }
                            }
                            // 下载imageUrlList
                            if (data.getImageUrls() != null && !data.getImageUrls().isEmpty()) {
                                for (String url : data.getImageUrls()) {
                                    if (!TextUtils.isEmpty(url) && !cachedUrls.contains(url)) {
                                        urlSet.add(url);
                                    }
                                }
                            }
                            // 下载logo
                            if (data.getLogoUrl() != null && !TextUtils.isEmpty(data.getLogoUrl())) {
                                String logoUrl = data.getLogoUrl();
                                if (!cachedUrls.contains(logoUrl)) {
                                    urlSet.add(logoUrl);
                                }
                            }
                        }
                    }

                    // 检查是否有需要下载的URL
                    if (urlSet.isEmpty()) {
                        return;
                    }
                    // 根据类型排序，优先下载图片
                    List<String> sorted = sortByType(urlSet);
                    //根据可以预下载额度分配，限制数据
                    List<String> validUrls = selectUrls(sorted, remainingToday);
                    // 检查没有需要预下载的资源文件
                    if (validUrls.isEmpty()) {
                        return;
                    }

                    String[] urlArray = validUrls.toArray(new String[0]);
                    ImageBatchLoader loader = new ImageBatchLoader(SdkContext.INSTANCE.appContext);
                    loader.isDownload = true;
                    // The same remaining budget goes to the loader as its size limit; the
                    // estimate-based selection above may differ from the real sizes.
                    loader.setMaxSize(remainingToday)
                            .setResultListener(new ImageBatchLoader.ResultListener() {
                                @Override
                                public void onResultsLoaded(Map<String, ImageLoader.DownloadDetail> downloadDetailMap) {
                                    // Only bytes fetched from the network count toward today's
                                    // total; requestSize is 0 for files served locally.
                                    long downloaded = 0;
                                    for (ImageLoader.DownloadDetail detail : downloadDetailMap.values()) {
                                        downloaded += detail.requestSize;
                                    }
                                    addDailySize(downloaded);
                                }
                            }).load(urlArray);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });
    }
}
