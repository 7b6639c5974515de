/*
 * Downloads ad images and videos over HTTP, stores them in a disk cache keyed by cacheKey(url),
 * and indexes them in a byte-budgeted in-memory LRU of CacheEntry records. Single requests enter
 * through loadResource, loadWithCache or download, which check the caches and otherwise hand a
 * DownloadTask to the three-thread download pool. preloadAd and preloadAds gather an ad's URLs and
 * skip the ones already on disk. They run a BatchDownloadTask on the two-thread batch pool, which
 * passes each URL to loadResource and counts the callbacks until every URL has reported. Download
 * callbacks are posted to the main looper, so batch bookkeeping finishes on the main thread.
 * activeTasks, batchTasks and adTasks track running work so it can be cancelled.
 */
package com.zj.adx.sdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.zj.adlib.CodeLogger;
import com.zj.adlib.Logger;
import com.zj.adx.sdk.ad2.AdData;
import com.zj.adx.sdk.ad2.AdInfo2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ResourceDownloadManager {
    public static final String TAG = "ResourceDownloadManager";
    /**
     * Read chunk size for both the network copy in DownloadTask and readBytes, 8,192 bytes.
     */
    public static final int BUFFER_SIZE = 8 * 1024;
    /**
     * Applied as both connect and read timeout, and afresh to every hop of openConnection's
     * redirect chain, so a request that redirects several times can wait several multiples of 15
     * seconds.
     */
    public static final int TIMEOUT_MS = 15000;
    /**
     * Set once by the synchronized getInstance and reused afterwards; the constructor stays
     * public, so a separately built manager would have its own pools and memory cache.
     */
    public static ResourceDownloadManager instance;
    public final Context context;
    /**
     * Runs single-file DownloadTask and CachingDownloadTask jobs, at most three at once; further
     * jobs wait in the queue.
     */
    public final ExecutorService downloadPool;
    /**
     * Runs BatchDownloadTask and AdPreloadTask, two at once; both only dispatch work (onto
     * downloadPool or back onto this pool) and then return.
     */
    public final ExecutorService batchPool;
    /**
     * Every listener callback from the download tasks is posted through this handler, so those
     * listeners run on the main thread.
     */
    public final Handler mainHandler;
    /**
     * Keyed by URL, so a second download of the same URL replaces the first entry and
     * cancelDownload then reaches only the newer task.
     */
    public final ConcurrentHashMap<String, Cancelable> activeTasks;
    /**
     * Keyed by AdInfo2.getAdId; a second preload of the same ad overwrites the entry, leaving only
     * the newer task reachable by cancelBatchTasks.
     */
    public final ConcurrentHashMap<String, BatchDownloadTask> batchTasks;
    /**
     * Holds the downloaded bytes under cacheKey(url) with the TTL given at put time; isCached,
     * getFile, getLocalPath and all the load paths look here.
     */
    public final DiskCache diskCache;

    /**
     * Entries drop out once an AdInfo2 key is no longer strongly held elsewhere. Keys match by
     * AdInfo2's equals/hashCode. The map is synchronized, since preloadAd runs on the batch pool
     * threads while finished batches remove their entries on the main thread.
     */
    public final Map<AdInfo2, BatchDownloadTask> adTasks = Collections.synchronizedMap(new WeakHashMap<>());


    /**
     * 20 * 1024 * 1024 = 20,971,520, measured in bytes because sizeOf charges each entry its byte
     * size rather than counting entries.
     */
    public static final int MAX_CACHE_BYTES = 20 * 1024 * 1024;
    /**
     * 86,400 seconds; passed as seconds to diskCache.put and turned into 86,400,000 milliseconds
     * for CacheEntry.isExpired in loadWithCache.
     */
    public static final int CACHE_TTL_SECONDS = 24 * 60 * 60;

    // 静态内部类定义CacheEntry
    public static class CacheEntry {
        /**
         * Each entry carries either a bitmap or a file path, depending on which constructor built
         * it; url is the original address, not the cache key.
         */
        public final String url;
        public final Bitmap bitmap;
        public final String filePath;
        public final long timestamp;
        public final int size;

        /**
         * Bitmap entry; its size is the bitmap's byte count, or zero for a null bitmap, so such an
         * entry takes none of the LRU budget.
         */
        public CacheEntry(String url, Bitmap bitmap) {
            this.url = url;
            this.bitmap = bitmap;
            this.filePath = null;
            this.timestamp = System.currentTimeMillis();
            this.size = (bitmap != null) ? bitmap.getByteCount() : 0;
        }

        /**
         * File entry; its size is the file length read once at construction, so later growth or
         * deletion of the file does not change what the LRU charges.
         */
        public CacheEntry(String url, String filePath) {
            this.url = url;
            this.bitmap = null;
            this.filePath = filePath;
            this.timestamp = System.currentTimeMillis();
            this.size = getFileSize(filePath);
        }

        /**
         * Age counts from construction, so rebuilding an entry through cacheFile restarts the
         * clock; with the 24-hour TTL an entry built 25 hours ago is expired.
         */
        public boolean isExpired(long ttlMillis) {
            return System.currentTimeMillis() - timestamp > ttlMillis;
        }

        /**
         * File.length gives 0 for a missing file and any exception also yields 0; the long length
         * is cast to int for LRU sizing.
         */
        public final int getFileSize(String filePath) {
            try {
                File file = new File(filePath);
                return (int) file.length();
            } catch (Exception e) {
                return 0;
            }
        }

        /**
         * Only bitmap entries hold anything to release, and the isRecycled check keeps a second
         * call harmless.
         */
        public void recycle() {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getFilePath() {
            return filePath;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getSize() {
            return size;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Indexes recent resources by cacheKey(url); file entries store only a path, yet the byte
     * budget charges them the size of the file they point to.
     */
    public final LruCache<String, CacheEntry> memoryCache;

    /**
     * Builds the pools, the main-thread handler and a disk cache named ResourceCache from the
     * context returned by ContextUtils.getApplication, then the LRU with custom sizing and
     * eviction.
     */
    public ResourceDownloadManager(Context context) {
        this.context = ContextUtils.getApplication(context);
        this.downloadPool = Executors.newFixedThreadPool(3);
        this.batchPool = Executors.newFixedThreadPool(2);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.activeTasks = new ConcurrentHashMap<>();
        this.batchTasks = new ConcurrentHashMap<>();
        this.diskCache = DiskCache.create(this.context, "ResourceCache");

        memoryCache = new LruCache<String, CacheEntry>(MAX_CACHE_BYTES) {
            @Override
            public void entryRemoved(boolean evicted, String key, CacheEntry oldValue, CacheEntry newValue) {
                // LruCache passes evicted as true for trimming and evictAll, which recycle the
                // bitmap; explicit remove and replacement by put pass false and leave the bitmap
                // untouched.
                if (evicted && oldValue != null) {
                    oldValue.recycle();
                }
            }

            @Override
            public int sizeOf(String key, CacheEntry value) {
                // Charges each entry its byte size; an entry of size 0 never pushes anything out.
                return value.getSize();
            }
        };
    }

    /**
     * Lazily creates the shared manager; the context given on later calls is ignored once the
     * instance exists.
     */
    public static synchronized ResourceDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceDownloadManager(context);
        }
        return instance;
    }

    /**
     * Returns true only when the listener has already been answered on the calling thread, for an
     * ad whose URL list is empty or fully on disk; false means either the ad had no data or a
     * batch was queued and will report later.
     */
    public boolean preloadAd(AdInfo2 ad, final BatchListener listener) {
        if (ad == null || ad.getAdDataList() == null || ad.getAdDataList().isEmpty()) {
            if (listener != null) {
                listener.onError("Ad resources is empty");
            }
            return false;
        }
        // Duplicates are kept, so a URL listed twice is checked twice and, if missing, dispatched
        // twice by the batch.
        List<String> urls = collectUrls(ad);

        if (urls.isEmpty()) {
            if (listener != null) {
                listener.onComplete(new ArrayList<>(), new ArrayList<>());
            }
            return true;
        }

        // 过滤已缓存的URL，避免重复下载
        List<String> needDownloadUrls = new ArrayList<>();
        for (String url : urls) {
            // Only the disk cache decides this; a URL held just in memory still counts as missing.
            if (!isCached(url)) {
                needDownloadUrls.add(url);
            }
        }

        // 如果所有URL都已缓存，直接返回成功
        if (needDownloadUrls.isEmpty()) {
            if (listener != null) {
                // Every URL is reported as succeeded, with onComplete called directly on the
                // calling thread rather than posted.
                listener.onComplete(urls, new ArrayList<>());
            }
            return true;
        }

        // 创建批量下载任务
        BatchDownloadTask task = new BatchDownloadTask(ad.getAdId(), needDownloadUrls, urls, listener, ad);
        // Registered in both maps before execution so cancelBatchTasks and cancelAd can reach the
        // task while it still waits in the queue.
        batchTasks.put(ad.getAdId(), task);
        adTasks.put(ad, task);

        batchPool.execute(task);

        return false;
    }

    /**
     * Gathers, per AdData in list order, resourceUrls, resourceUrl, extraResourceUrls, then
     * extraResourceUrl, skipping nulls, empty lists and empty strings; if a getter throws, the
     * URLs gathered so far are returned. For example, one AdData with resourceUrls [a, b] and
     * extraResourceUrl c yields [a, b, c].
     */
    public final List<String> collectUrls(AdInfo2 ad) {
        List<String> urls = new ArrayList<>();
        try {
            for (AdData adData : ad.getAdDataList()) {
                List<String> resourceUrls = adData.getResourceUrls();
                if (resourceUrls != null && !resourceUrls.isEmpty()) {
                    urls.addAll(resourceUrls);
                }
                String resourceUrl = adData.getResourceUrl();
                if (!TextUtils.isEmpty(resourceUrl)) {
                    urls.add(resourceUrl);
                }
                List<String> extraResourceUrls = adData.getExtraResourceUrls();
                if (extraResourceUrls != null && !extraResourceUrls.isEmpty()) {
                    urls.addAll(extraResourceUrls);
                }
                String extraResourceUrl = adData.getExtraResourceUrl();
                if (!TextUtils.isEmpty(extraResourceUrl)) {
                    urls.add(extraResourceUrl);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return urls;
    }

    /**
     * Callbacks of preloadAd; onBatchProgress counts only URLs that needed downloading, while
     * onComplete's success list also includes the ones already cached.
     */
    public interface BatchListener {
        void onBatchProgress(int completed, int total);

        void onComplete(List<String> successUrls, List<String> failedUrls);

        void onError(String message);
    }

    /**
     * Walks the URLs still to fetch, hands each to loadResource and tallies the posted outcomes in
     * completedCount; whichever callback brings the tally to total reports the batch and drops it
     * from batchTasks, adTasks and the memory cache.
     */
    public class BatchDownloadTask implements Runnable {
        public final String groupKey;
        public final List<String> urls;// 这里应该是需要下载的url，已经过滤掉了已缓存的url避免重复下载。
        public final List<String> allUrls;// 这里其实是全量的url，无论是否过滤过
        public final BatchListener listener;
        public final List<String> successUrls;
        public final List<String> failedUrls;
        public final AtomicInteger completedCount;
        public final AtomicBoolean cancelled;
        public final AdInfo2 ad;

        public BatchDownloadTask(String groupKey, List<String> urls, List<String> allUrls, BatchListener listener, AdInfo2 ad) {
            this.groupKey = groupKey;
            this.urls = new ArrayList<>(urls);
            this.allUrls = new ArrayList<>(allUrls);
            // The resources already cached count as successes, beside the ones downloaded here.
            this.successUrls = new CopyOnWriteArrayList<>(allUrls);
            // removeAll drops every occurrence, so with allUrls [a, b, c] and urls [b] the
            // starting success list is [a, c], and b joins it only if its download succeeds.
            this.successUrls.removeAll(urls);
            this.failedUrls = new CopyOnWriteArrayList<>();
            this.listener = listener;
            this.completedCount = new AtomicInteger(0);
            this.cancelled = new AtomicBoolean(false);
            this.ad = ad;
        }

        /**
         * Only sets the flag; run checks it between dispatches, and downloads already handed to
         * loadResource keep going.
         */
        public void cancel() {
            cancelled.set(true);
        }

        /**
         * Runs once the batch has reported; it drops the memory entries for every URL of the ad,
         * cached ones included, so later lookups fall back to the disk cache.
         */
        public final void removeFromCaches() {
            batchTasks.remove(groupKey);
            if (ad != null) {
                adTasks.remove(ad);
                List<String> urls = collectUrls(ad);
                for (String url : urls) {
                    String cacheKey = cacheKey(url);
                    memoryCache.remove(cacheKey);
                }
            }
        }

        @Override
        public void run() {
            // total counts the URLs to download, not allUrls, so progress runs from 1 to total
            // over those alone.
            final int total = urls.size();
            // preloadAd never queues a task with nothing to fetch, so this branch serves tasks
            // built another way and reports all of allUrls as succeeded.
            if (total == 0) {
                if (listener != null) {
                    mainHandler.post(() -> listener.onComplete(allUrls, new ArrayList<>()));
                }
                removeFromCaches();
                return;
            }

            for (final String url : urls) {
                // loadResource returns without waiting for the download, so this check only stops
                // URLs the loop has not yet reached.
                if (cancelled.get()) {
                    break;
                }

                try {
                    loadResource(url, new DownloadListener() {// 内部调用loadFileOrDownload，分别处理成功和失败的回调
                        @Override
                        public void onSuccess(String imageUrl, String filePath) {
                            successUrls.add(imageUrl);// 下载成功，添加到成功列表
                            // Callbacks arrive on the main thread in any order, so the atomic
                            // counter, not the list position, picks the last one; with three URLs
                            // the third callback to arrive sees count 3.
                            int count = completedCount.incrementAndGet();// 增加已完成计数
                            if (listener != null) {
                                mainHandler.post(() -> listener.onBatchProgress(count, total));
                            }
                            // 所有URL处理完成，通知批量完成
                            if (count == total) {
                                if (listener != null) {
                                    List<String> needDownloadButFailed = new ArrayList<>();
                                    // Built from urls rather than failedUrls, so a URL listed
                                    // twice that succeeded once is treated as succeeded.
                                    for (String url : urls) {
                                        // 如果这个URL不在成功列表中，则表示它需要下载但失败了
                                        if (!successUrls.contains(url)) {
                                            needDownloadButFailed.add(url);
                                        }
                                    }
                                    // successUrls is the task's own CopyOnWriteArrayList, handed
                                    // to the listener as is.
                                    mainHandler.post(() -> listener.onComplete(successUrls, needDownloadButFailed));
                                }
                                // Cleanup runs whether or not a listener was given, and after the
                                // completion has been posted, not after it has run.
                                removeFromCaches();
                            }
                        }

                        @Override
                        public void onFailure(String imageUrl, String error) {
                            // Failures are recorded here, though completion derives its failed
                            // list from successUrls.
                            failedUrls.add(imageUrl);
                            int count = completedCount.incrementAndGet();
                            if (listener != null) {
                                mainHandler.post(() -> listener.onBatchProgress(count, total));
                            }
                            if (count == total) {
                                if (listener != null) {
                                    List<String> needDownloadButFailed = new ArrayList<>();
                                    for (String url : urls) {
                                        if (!successUrls.contains(url)) {
                                            needDownloadButFailed.add(url);
                                        }
                                    }
                                    mainHandler.post(() -> listener.onComplete(successUrls, needDownloadButFailed));
                                }
                                removeFromCaches();
                            }
                        }

                        @Override
                        public void onProgress(String imageUrl, int progress) {
                        }
                    });
                } catch (Exception e) {
                    // Only exceptions thrown synchronously by loadResource land here; such a URL
                    // counts as finished and ends up in the failed list because it never joins
                    // successUrls.
                    e.getMessage();
                    int count = completedCount.incrementAndGet();
                    if (count == total && listener != null) {
                        List<String> needDownloadButFailed = new ArrayList<>();
                        for (String pendingUrl : urls) {
                            if (!successUrls.contains(pendingUrl)) {
                                needDownloadButFailed.add(pendingUrl);
                            }
                        }
                        mainHandler.post(() -> listener.onComplete(successUrls, needDownloadButFailed));
                        removeFromCaches();
                    }
                }
            }
        }
    }

    /**
     * Stops the ad's batch from dispatching more URLs and drops the memory entries of all its
     * URLs; files already on disk stay, and downloads already queued are not cancelled here.
     */
    public void cancelAd(AdInfo2 ad) {
        if (ad != null) {
            BatchDownloadTask task = adTasks.remove(ad);
            if (task != null) {
                // 取消对应的下载任务
                task.cancel();

                // 清理相关缓存
                List<String> urls = collectUrls(ad);
                for (String url : urls) {
                    String cacheKey = cacheKey(url);
                    memoryCache.remove(cacheKey);
                }
            }
        }
    }

    /**
     * Memory entries keep their paths afterwards; getFile re-checks that a path exists before
     * returning it.
     */
    public void clearDiskCache() {
        diskCache.clear();
    }

    /**
     * evictAll passes evicted as true, so every bitmap entry is recycled as it leaves.
     */
    public void clearMemory() {
        memoryCache.evictAll();
    }

    /**
     * Only a live bitmap entry in memory counts; file entries, disk files and recycled bitmaps all
     * give null, and nothing is fetched.
     */
    public Bitmap getBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            String cacheKey = cacheKey(url);
            CacheEntry memoryEntry = memoryCache.get(cacheKey);
            if (memoryEntry != null && memoryEntry.getBitmap() != null && !memoryEntry.getBitmap().isRecycled()) {
                return memoryEntry.getBitmap();
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    /**
     * Memory first, then disk; a memory entry whose file has vanished falls through to the disk
     * lookup under the same key.
     */
    public File getFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            String cacheKey = cacheKey(url);
            CacheEntry memoryEntry = memoryCache.get(cacheKey);
            if (memoryEntry != null && memoryEntry.getFilePath() != null) {
                File cachedFile = new File(memoryEntry.getFilePath());
                if (cachedFile.exists()) {
                    return cachedFile;
                }
            }
            File file = diskCache.getFile(cacheKey);
            if (file != null && file.exists()) {
                return file;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    /**
     * Three tiers: an unexpired memory entry, then a disk file that is re-indexed in memory, then
     * a CachingDownloadTask whose success also indexes the file. The returned string is the input
     * URL, never a path; results reach the listener only through posted callbacks.
     */
    public String loadWithCache(String url, DownloadListener listener) {
        String cacheKey = cacheKey(url);
        CacheEntry memoryEntry = memoryCache.get(cacheKey);
        // An expired entry is not removed here; the cacheFile call below replaces it when the file
        // is still on disk.
        if (memoryEntry != null && !memoryEntry.isExpired(CACHE_TTL_SECONDS * 1000L)) {
            if (listener != null) {
                mainHandler.post(() -> {
                    listener.onProgress(url, 100);
                    if (memoryEntry.getBitmap() != null) {
                        listener.onSuccess(url, memoryEntry.getUrl());
                    } else if (memoryEntry.getFilePath() != null) {
                        listener.onSuccess(url, memoryEntry.getFilePath());
                    }
                });
            }
            return url;
        }
        File diskFile = diskCache.getFile(cacheKey);
        if (diskFile != null && diskFile.exists()) {
            String filePath = diskFile.getAbsolutePath();
            // Replaces any expired entry with a fresh one and restarts its 24-hour clock.
            cacheFile(url, filePath);
            if (listener != null) {
                mainHandler.post(() -> {
                    listener.onProgress(url, 100);
                    listener.onSuccess(url, filePath);
                });
            }
            return url;
        }
        return startCachingDownload(url, listener);
    }

    public String getFileUrl(String url) {
        String localPath = getLocalPath(url);
        if (!TextUtils.isEmpty(localPath)) {
            return "file://" + localPath;
        }
        return null;
    }

    /**
     * Disk presence only, with no expiry check here; an exception from key derivation or lookup
     * reads as not cached.
     */
    public boolean isCached(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            String cacheKey = cacheKey(url);
            File file = diskCache.getFile(cacheKey);
            return file != null && file.exists();
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    /**
     * LruCache.size returns the sum of the sizeOf values, so this is bytes in use, not an entry
     * count.
     */
    public int getMemorySize() {
        return memoryCache.size();
    }


    /**
     * Same as loadFileOrDownload: disk cache or plain download, with no memory-cache lookup or
     * update.
     */
    public String loadResource(String url, DownloadListener listener) {
        return loadFileOrDownload(url, listener);
    }

    /**
     * A disk hit is reported through posted callbacks; otherwise a plain DownloadTask fetches the
     * file and writes the disk cache without adding a memory entry.
     */
    public String loadFileOrDownload(String url, DownloadListener listener) {
        String cacheKey = cacheKey(url);
        File diskFile = diskCache.getFile(cacheKey);

        // 检查是否已有文件存在
        if (diskFile != null && diskFile.exists()) {
            String filePath = diskFile.getAbsolutePath();
            if (listener != null) {
                mainHandler.post(() -> {
                    listener.onProgress(url, 100);
                    // 图片和视频都返回它们保存下来的地址
                    listener.onSuccess(url, filePath);
                });
            }
            return url;
        }

        // 开始下载（会写入磁盘缓存）
        return startDownload(url, listener);
    }

    /**
     * Always fetches, even when the file is already on disk.
     */
    public String download(String url, DownloadListener listener) {
        return startDownload(url, listener);
    }

    /**
     * Registered before execution so cancelDownload can reach a task still waiting in the queue.
     */
    public final String startDownload(String url, DownloadListener listener) {
        DownloadTask task = new DownloadTask(url, listener);
        activeTasks.put(url, task);
        downloadPool.execute(task);
        return url;
    }

    /**
     * Same as startDownload, but the task also indexes the downloaded file in memory on success.
     */
    public final String startCachingDownload(String url, DownloadListener listener) {
        CachingDownloadTask task = new CachingDownloadTask(url, listener);
        activeTasks.put(url, task);
        downloadPool.execute(task);
        return url;
    }

    /**
     * Memory first, then disk; the memory entry's path is returned without checking that the file
     * still exists, unlike getFile.
     */
    public String getLocalPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        try {
            String cacheKey = cacheKey(url);

            CacheEntry memoryEntry = memoryCache.get(cacheKey);
            if (memoryEntry != null && memoryEntry.getFilePath() != null) {
                return memoryEntry.getFilePath();
            }

            File file = diskCache.getFile(cacheKey);
            if (file != null && file.exists()) {
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.getMessage();
        }

        return null;
    }

    /**
     * Cancelling sets the task's flag and disconnects an open connection; a task still queued will
     * run but stop after its first read of the body.
     */
    public void cancelDownload(String url) {
        Cancelable task = activeTasks.remove(url);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Cancels every tracked download, then clears the map; running tasks still remove their own
     * keys on exit.
     */
    public void cancelAllDownloads() {
        for (Cancelable task : activeTasks.values()) {
            task.cancel();
        }
        activeTasks.clear();
    }

    /**
     * Sets the cancel flag on each batch and forgets them; adTasks keeps its entries until they
     * are collected or removed.
     */
    public void cancelBatchTasks() {
        for (BatchDownloadTask task : batchTasks.values()) {
            task.cancel();
        }
        batchTasks.clear();
    }

    /**
     * One key per exact URL string, shared by the memory and disk caches, so the same address
     * written two ways is cached twice.
     */
    public final String cacheKey(String url) {
        return CryptoUtils.md5(url);
    }

    /**
     * Loads the whole file into memory in 8 KB chunks; close errors are swallowed, while read
     * errors reach the caller.
     */
    public final byte[] readBytes(File file) throws IOException {
        ByteArrayOutputStream bos = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
        }
    }

    /**
     * Follows redirects by hand and returns an open connection only for a 200 response; any other
     * status, a redirect without Location, or too many redirects gives null after disconnecting.
     */
    public final HttpURLConnection openConnection(String url) throws IOException {
        int maxRedirects = 5;
        int redirectCount = 0;
        URL currentUrl = new URL(url);

        // Counts 0 to 4 allow five requests; if the fifth also redirects, the count reaches 5 and
        // the loop ends.
        while (redirectCount < maxRedirects) {
            HttpURLConnection connection = (HttpURLConnection) currentUrl.openConnection();
            // Automatic following is off so every hop, including ones across hosts or protocols,
            // passes through this loop and gets the same headers and timeouts.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Host is set from this hop's own authority, so after a cross-host redirect it names
            // the new host.
            connection.addRequestProperty("Host", currentUrl.getAuthority());
            connection.addRequestProperty("User-Agent", UserAgentProvider.getUserAgent(context));

            // getResponseCode sends the request and waits for the status, so the timeouts above
            // apply here.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return connection;
            } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                    responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                    responseCode == 307 || responseCode == 308) {
                String location = connection.getHeaderField("Location");
                if (location == null) {
                    Logger.log("Redirect with no Location");
                    connection.disconnect();
                    return null;
                }
                // Resolved against the current URL, so a relative Location such as /img/a.png
                // keeps the current scheme and host.
                currentUrl = new URL(currentUrl, location);
                redirectCount++;
                connection.disconnect();
            } else {
                CodeLogger.log("HTTP error code: ", responseCode);
                connection.disconnect();
                return null;
            }
        }

        Logger.log("Too many redirects");
        return null;
    }

    /**
     * Replaces any entry under the same key with a new file entry timed from now; exceptions are
     * swallowed.
     */
    public final void cacheFile(String url, String filePath) {
        try {
            String cacheKey = cacheKey(url);
            CacheEntry entry = new CacheEntry(url, filePath);
            memoryCache.put(cacheKey, entry);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Drops only the disk copy; a memory entry for the URL remains.
     */
    public void removeDiskCache(String url) {
        diskCache.remove(cacheKey(url));
    }

    /**
     * Streams one URL into a temporary file in the cache directory, copies the bytes into
     * diskCache under cacheKey(url) with the 24-hour TTL, checks the stored length against
     * Content-Length, and reports success, a size mismatch or a failure through main-thread
     * callbacks.
     */
    public class DownloadTask implements Runnable, Cancelable {
        public final String url;
        public final DownloadListener listener;
        public final AtomicBoolean cancelled;
        /**
         * If cancel runs before openConnection returns, it finds null here and relies on the flag
         * alone.
         */
        public HttpURLConnection connection;

        public DownloadTask(String url, DownloadListener listener) {
            this.url = url;
            this.listener = listener;
            this.cancelled = new AtomicBoolean(false);
        }

        /**
         * The flag stops the copy loop at its next chunk, and disconnecting makes a blocked read
         * throw; the catch stays quiet because the flag is set.
         */
        @Override
        public void cancel() {
            cancelled.set(true);
            if (connection != null) {
                connection.disconnect();
            }
        }

        @Override
        public void run() {
            InputStream is = null;
            FileOutputStream fos = null;
            File tempFile = null;
            try {
                String cacheKey = cacheKey(url);
                // Created before the connection so the finally block can delete it on every path.
                tempFile = File.createTempFile("download_", ".tmp", context.getCacheDir());

                connection = openConnection(url);

                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP error code: " + responseCode);
                }

                // -1 when the server sends no length, which turns off both progress reports and
                // the size check below.
                int contentLength = connection.getContentLength();
                is = new BufferedInputStream(connection.getInputStream());
                fos = new FileOutputStream(tempFile);

                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;
                int totalRead = 0;

                while ((bytesRead = is.read(buffer)) != -1) {
                    // Checked after each read, so a cancelled task leaves through the catch
                    // without reporting failure.
                    if (cancelled.get()) {
                        throw new IOException("Download cancelled");
                    }

                    fos.write(buffer, 0, bytesRead);
                    totalRead += bytesRead;

                    if (contentLength > 0) {
                        // Long arithmetic avoids overflow; 4,096 of 8,192 bytes gives 50, and a
                        // report is posted for every chunk.
                        int progress = (int) (totalRead * 100L / contentLength);
                        if (listener != null) {
                            mainHandler.post(() -> reportProgress(progress));
                        }
                    }
                }

                // The stream is closed and nulled before the file is read back, so the finally
                // block does not close it again.
                fos.flush();
                fos.close();
                fos = null;
                // The whole download is held in memory before going to the disk cache, so peak
                // memory grows with file size.
                byte[] data = readBytes(tempFile);
                diskCache.put(cacheKey, data, CACHE_TTL_SECONDS);
                File cachedFile = diskCache.getFile(cacheKey);
                String filePath;
                // When diskCache returns no file, the listener receives the URL itself as the
                // path.
                if (cachedFile != null) {
                    filePath = cachedFile.getAbsolutePath();
                } else {
                    filePath = url;
                }

                // 1. 检查文件是否存在
                boolean isFileComplete = false;
                String errorMsg = null;
                if (cachedFile != null && cachedFile.exists()) {
                    // 2. 检查文件大小是否与Content-Length一致（如果有Content-Length）
                    if (contentLength > 0) {
                        // Compares the stored file with the header; Content-Length 10,000 with
                        // 9,500 bytes stored is reported as a failure and the cached file is
                        // deleted.
                        if (cachedFile.length() == contentLength) {
                            isFileComplete = true;
                        } else {
                            errorMsg = "文件大小与Content-Length不一致，下载不完整";
                        }
                    } else {
                        // 没有Content-Length时，简单认为文件存在即为完整
                        isFileComplete = true;
                    }
                } else {
                    // 缓存文件不可用时，按原地址回调成功
                    isFileComplete = true;
                }

                // onDownloaded runs before the success callback is posted, so a
                // CachingDownloadTask has indexed the file by the time the listener hears of it.
                if (isFileComplete) {
                    // 下载成功
                    onDownloaded(url, filePath);
                    if (listener != null) {
                        mainHandler.post(() -> reportComplete(filePath));
                    }
                } else {
                    // 文件不完整，删除本地文件，回调失败
                    if (cachedFile != null && cachedFile.exists()) {
                        cachedFile.delete();
                    }
                    if (listener != null) {
                        String error = errorMsg;
                        mainHandler.post(() -> reportError(error));
                    }
                    activeTasks.remove(url);
                }
            } catch (Exception e) {
                e.getMessage();
                // A cancelled task posts no callback at all, so batch counters do not advance for
                // it.
                if (listener != null && !cancelled.get()) {
                    String errorMsg = e.getMessage();
                    mainHandler.post(() -> reportFailure(errorMsg));
                }
            } finally {
                try {
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                    if (connection != null) connection.disconnect();
                    // Runs on every path, success included, since the bytes now live in the disk
                    // cache.
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }
                } catch (IOException e) {
                    e.getMessage();
                }
                // Runs on every exit path, including failures and cancellations.
                activeTasks.remove(url);
            }
        }

        // 下载完成后的回调钩子，子类可覆盖
        public void onDownloaded(String url, String filePath) {
        }

        /**
         * These helpers run only inside posted lambdas and assume listener is non-null, which the
         * posting code checks first.
         */
        private void reportProgress(int progress) {
            listener.onProgress(url, progress);
        }

        /**
         * Sends a final 100 before success, even when the chunk loop already reported 100.
         */
        private void reportComplete(String filePath) {
            listener.onProgress(url, 100);
            listener.onSuccess(url, filePath);
        }

        private void reportFailure(String error) {
            listener.onFailure(url, error);
        }

        private void reportError(String errorMessage) {
            listener.onFailure(url, errorMessage);
        }
    }

    /**
     * Indexes each completed download in the memory cache as a file entry; loadWithCache uses it
     * for misses in both caches.
     */
    public class CachingDownloadTask extends DownloadTask {

        public CachingDownloadTask(String url, DownloadListener listener) {
            super(url, listener);
        }

        @Override
        public void onDownloaded(String url, String filePath) {
            cacheFile(url, filePath);
        }
    }

    // 批量下载一组URL并汇总结果
    public class UrlBatchTask {
        /**
         * completedCount counts finished URLs of both outcomes, and failedCount decides which
         * final callback fires.
         */
        public final List<String> urls;
        public final BatchProgressListener listener;
        public final AtomicInteger completedCount;
        public final AtomicInteger failedCount;
        public final CopyOnWriteArrayList<String> failedUrls;
        public final CopyOnWriteArrayList<String> successUrls;

        public UrlBatchTask(List<String> urls, BatchProgressListener listener) {
            this.urls = new ArrayList<>(urls);
            this.listener = listener;
            this.completedCount = new AtomicInteger(0);
            this.failedCount = new AtomicInteger(0);
            this.failedUrls = new CopyOnWriteArrayList<>();
            this.successUrls = new CopyOnWriteArrayList<>();
        }

        /**
         * Posts the total first, then dispatches every URL from the calling thread; downloads run
         * on downloadPool and callbacks arrive on the main thread.
         */
        public void start() {
            final int total = urls.size();

            if (listener != null) {
                mainHandler.post(() -> listener.onProgress(total));
            }

            for (String url : urls) {
                loadResource(url, new DownloadListener() {
                    @Override
                    public void onSuccess(String imageUrl, String filePath) {
                        successUrls.add(imageUrl);
                        checkDone(total);
                    }

                    @Override
                    public void onProgress(String imageUrl, int progress) {
                        if (listener != null) {
                            // completed is the number of URLs finished at the moment of this
                            // progress report.
                            listener.onItemProgress(imageUrl, progress, completedCount.get(), total);
                        }
                    }

                    @Override
                    public void onFailure(String imageUrl, String error) {
                        failedUrls.add(imageUrl);
                        failedCount.incrementAndGet();
                        checkDone(total);
                    }
                });
            }
        }

        /**
         * The call that brings the count to total reports: onSuccess when nothing failed,
         * otherwise onComplete with both lists; three URLs with one failure give onComplete with
         * two successes and one failure.
         */
        public final void checkDone(int total) {
            int count = completedCount.incrementAndGet();
            if (count == total) {
                if (listener != null) {
                    int failedCount = this.failedCount.get();
                    mainHandler.post(() -> {
                        if (failedCount == 0) {
                            listener.onSuccess(successUrls);
                        } else {
                            listener.onComplete(successUrls, failedUrls);
                        }
                    });
                }
            }
        }
    }

    /**
     * onProgress carries the URL count when the batch starts, and onItemProgress carries per-URL
     * percentages along with the finished count.
     */
    public interface BatchProgressListener {
        void onProgress(int total);

        void onSuccess(List<String> urls);

        void onItemProgress(String imageUrl, int progress, int completed, int total);

        void onComplete(List<String> successUrls, List<String> failedUrls);

        void onError(String error);
    }

    /**
     * Single-download callbacks; filePath is the local path of the cached file, or the URL when
     * the disk cache yields no file.
     */
    public interface DownloadListener {
        void onSuccess(String imageUrl, String filePath);

        void onProgress(String imageUrl, int progress);

        void onFailure(String imageUrl, String error);
    }

    /**
     * Implemented by DownloadTask so activeTasks can cancel any download, whatever its subclass.
     */
    public interface Cancelable {
        void cancel();
    }

    /**
     * Returns at once; results arrive through the listener after an AdPreloadTask on the batch
     * pool has called preloadAd for each ad.
     */
    public void preloadAds(List<AdInfo2> ads, PreloadListener listener) {
        if (ads == null || ads.isEmpty()) {
            if (listener != null) {
                listener.onError("Ad objects list is empty");
            }
            return;
        }
        AdPreloadTask task = new AdPreloadTask(ads, listener);
        batchPool.execute(task);
    }

    public interface PreloadListener {
        void onProgress(int total);

        void onItemComplete(String adId, List<String> urls);

        void onAllComplete(ConcurrentHashMap<String, List<String>> allUrls);

        void onError(String error);
    }

    /**
     * 预加载多个广告的资源，全部处理完毕后汇总回调
     */
    public class AdPreloadTask implements Runnable {
        /**
         * Copied so later changes to the caller's list do not affect the run.
         */
        public final List<AdInfo2> ads;
        public final PreloadListener listener;
        public final AtomicInteger completedCount;
        /**
         * Maps ad id to the successful URL list; an ad that reported an error maps to an empty
         * list, and ads sharing an id overwrite each other.
         */
        public final ConcurrentHashMap<String, List<String>> results;

        public AdPreloadTask(List<AdInfo2> ads, PreloadListener listener) {
            this.ads = new ArrayList<>(ads);
            this.listener = listener;
            this.completedCount = new AtomicInteger(0);
            this.results = new ConcurrentHashMap<>();
        }

        /**
         * Each preloadAd either answers on this thread or queues a batch, so onItemComplete may
         * run on this batch-pool thread or on the main thread, while onAllComplete is always
         * posted to the main thread.
         */
        @Override
        public void run() {
            final int total = ads.size();

            if (listener != null) {
                mainHandler.post(() -> listener.onProgress(total));
            }

            for (AdInfo2 ad : ads) {
                preloadAd(ad, new BatchListener() {
                    @Override
                    public void onBatchProgress(int completed, int total) {

                    }

                    @Override
                    public void onComplete(List<String> successUrls, List<String> failedUrls) {
                        // successUrls includes the URLs that were already cached as well as the
                        // ones downloaded in this batch.
                        results.put(ad.getAdId(), successUrls);
                        if (listener != null) {
                            listener.onItemComplete(ad.getAdId(), successUrls);
                        }
                        int count = completedCount.incrementAndGet();
                        // Fires when the last ad to finish, in whatever order, brings the shared
                        // count to total.
                        if (count == total) {
                            if (listener != null) {
                                mainHandler.post(() -> listener.onAllComplete(results));
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // An ad with no data still counts toward total, so one empty ad does not
                        // hold back onAllComplete.
                        results.put(ad.getAdId(), new ArrayList<>());
                        ad.getAdId();
                        int count = completedCount.incrementAndGet();
                        if (count == total) {
                            if (listener != null) {
                                mainHandler.post(() -> listener.onAllComplete(results));
                            }
                        }
                    }
                });
            }
        }
    }
}
