/*
 * Downloads a set of image URLs with ImageLoader and reports them once, as a URL-to-detail map and
 * optionally as a URL-to-bitmap map. URLs are queued in pendingImages in insertion order, each
 * mapped to null until it loads. startByMode then either starts one ImageLoader per URL at once or
 * chains them, each completion callback starting the next. taskMode picks parallel or chained
 * starting, loadMode decides how errors are handled, and maxSize can stop a chain early.
 */
package com.zj.adx.sdk.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageBatchLoader {

    /**
     * Maps each URL to its download detail; keys start as null and are filled by the callbacks
     * under this map's own monitor.
     */
    public final Map<String, ImageLoader.DownloadDetail> pendingImages;

    public BitmapsListener bitmapListener;

    public ResultListener resultListener;

    /**
     * Error policy: MODE_SERIAL clears all results and delivers on the first failure, while
     * MODE_PARALLEL counts the failure and carries on. The constructor sets MODE_PARALLEL.
     */
    public int loadMode = ImageBatchLoader.MODE_NONE;

    /**
     * Counts parallel downloads started but not yet completed; reaching zero triggers delivery.
     */
    public AtomicInteger pendingCount;

    public Context appContext;

    public volatile boolean finished = false;

    public boolean onlyDownload = false;

    /**
     * Start strategy read by startByMode: MODE_NONE (0) starts all downloads at once, and 1 chains
     * them; both setBatch and setMaxSize set 1.
     */
    public int taskMode = MODE_NONE;

    /**
     * Byte budget checked only by loadSerial; any value of 0 or less, such as the default -1,
     * means no limit.
     */
    public long maxSize = -1;

    public long downloadedSize = 0;

    public static final int MODE_SERIAL = 1;

    public static final int MODE_SERIAL_ALT = 1;

    public static final int MODE_PARALLEL = 2;
    public static final int MODE_NONE = 0;

    public ImageBatchLoader(Context context) {
        pendingImages = new LinkedHashMap<>();
        pendingCount = new AtomicInteger();
        loadMode = MODE_PARALLEL;
        appContext = ContextUtils.getApplication(context);
    }

    /**
     * Changes only the error policy; downloads still start in parallel unless setBatch or
     * setMaxSize is also called.
     */
    public ImageBatchLoader setSequential() {
        this.loadMode = MODE_SERIAL;
        return this;
    }

    public ImageBatchLoader setBatch() {
        this.taskMode = MODE_SERIAL_ALT;
        return this;
    }

    public ImageBatchLoader setOnlyDownload() {
        this.onlyDownload = true;
        return this;
    }

    /**
     * Also switches to chained starting, because only loadSerial checks the budget.
     */
    public ImageBatchLoader setMaxSize(long maxSize) {
        this.taskMode = MODE_SERIAL_ALT;
        this.maxSize = maxSize;
        return this;
    }

    public ImageBatchLoader setBitmapListener(BitmapsListener listener) {
        this.bitmapListener = listener;
        return this;
    }

    public ImageBatchLoader setResultListener(ResultListener listener) {
        this.resultListener = listener;
        return this;
    }

    public AtomicInteger getPendingCount() {
        return this.pendingCount;
    }

    /**
     * Starts every queued URL, including those added earlier through addUrls; a second call starts
     * all of them again.
     */
    public void load(String... urls) {
        addUrls(urls);
        startByMode();
    }

    /**
     * Skips null and already-queued URLs, so duplicates are downloaded once.
     */
    public final void addUrls(String... urls) {
        for (String url : urls) {
            if (url != null && !pendingImages.containsKey(url))
                pendingImages.put(url, null);
        }

    }

    // Task mode 0 starts all downloads at once, 1 downloads one url after another.
    public final void startByMode() {
        // Copies the keys so that loadSerial can remove from its own list without touching
        // pendingImages.
        Set<String> urls = this.pendingImages.keySet();
        ArrayList<String> urlList = new ArrayList<>();
        urlList.addAll(urls);
        int mode = this.taskMode;
        if (0 == mode) {
            this.loadParallel(urlList);
            return;
        }
        if (1 == mode) {
            this.loadSerial(urlList);
        }
    }

    public final void loadParallel(final List<String> urls) {
        if (urls.isEmpty()) {
            this.deliverResults();
            return;
        }
        for (String url : urls) {
            final String[] urlArray = new String[1];
            urlArray[0] = url;
            this.pendingCount.incrementAndGet();

            new ImageLoader(appContext,
                    new ImageLoader.AbstractErrorListener() {

                        @Override
                        public void onError(Exception e) {

                            // Any error marks the batch finished, which in MODE_SERIAL then stops
                            // later successes from delivering.
                            ImageBatchLoader.this.setFinished(true);
                            if (ImageBatchLoader.this.loadMode == MODE_SERIAL) {
                                synchronized (ImageBatchLoader.this.pendingImages) {
                                    // In MODE_SERIAL the first error empties the results and
                                    // delivers at once, so the listeners see empty maps; successes
                                    // that arrive later still decrement the counter but never
                                    // deliver.
                                    ImageBatchLoader.this.pendingImages.clear();
                                }
                                ImageBatchLoader.this.deliverResults();
                            } else if (ImageBatchLoader.this.loadMode == MODE_PARALLEL) {
                                if (ImageBatchLoader.this.pendingCount.decrementAndGet() == 0) {
                                    ImageBatchLoader.this.deliverResults();
                                }
                            }
                        }

                        @Override
                        public void onDetail(ImageLoader.DownloadDetail imageDetail) {
                            ImageBatchLoader.this.addDownloadedSize(imageDetail.requestSize);
                            synchronized (ImageBatchLoader.this.pendingImages) {
                                ImageBatchLoader.this.pendingImages.put(url, imageDetail);
                            }
                            // && binds tighter than ||, so this reads loadMode == MODE_PARALLEL ||
                            // (loadMode == MODE_SERIAL && !finished); the last outstanding
                            // download delivers.
                            if (ImageBatchLoader.this.pendingCount.decrementAndGet() == 0
                                    && (ImageBatchLoader.this.loadMode == MODE_PARALLEL || ImageBatchLoader.this.loadMode == MODE_SERIAL
                                    && !ImageBatchLoader.this.finished)) {
                                ImageBatchLoader.this.deliverResults();
                            }
                        }
                    }).setOnlyDownload(onlyDownload).start(urlArray);
        }
    }

    public final void loadSerial(final List<String> urls) {
        if (urls != null && !urls.isEmpty()) {

            // Takes the head URL off the list that every following recursive call keeps shrinking;
            // isLast is read after the removal, so it is true for the final URL.
            final String url = urls.remove(0);
            final String[] urlArray = new String[1];
            urlArray[0] = url;
            final boolean isLast = urls.isEmpty();
            (new ImageLoader(appContext, new ImageLoader.AbstractErrorListener() {

                @Override
                public void onError(Exception e) {

                    ImageBatchLoader.this.setFinished(true);
                    if (ImageBatchLoader.this.loadMode == MODE_SERIAL) {
                        synchronized (ImageBatchLoader.this.pendingImages) {
                            ImageBatchLoader.this.pendingImages.clear();
                        }
                        ImageBatchLoader.this.deliverResults();
                    } else if (ImageBatchLoader.this.loadMode == MODE_PARALLEL) {
                        if (isLast) {
                            ImageBatchLoader.this.deliverResults();
                            return;
                        }

                        // A failed URL adds no bytes; the chain moves on to the next URL unless
                        // the budget is already used up.
                        if (ImageBatchLoader.this.maxSize > 0L && ImageBatchLoader.this.downloadedSize >= ImageBatchLoader.this.maxSize) {
                            ImageBatchLoader.this.deliverResults();
                        } else {
                            ImageBatchLoader.this.loadSerial(urls);
                        }
                    }
                }


                @Override
                public void onDetail(ImageLoader.DownloadDetail imageDetail) {
                    ImageBatchLoader.this.addDownloadedSize(imageDetail.requestSize);

                    synchronized (ImageBatchLoader.this.pendingImages) {
                        ImageBatchLoader.this.pendingImages.put(url, imageDetail);
                    }

                    if (isLast) {
                        ImageBatchLoader.this.deliverResults();
                    } else {
                        boolean shouldLoad = ImageBatchLoader.this.loadMode != MODE_SERIAL || !ImageBatchLoader.this.finished;
                        // Checks the budget after adding this image. With maxSize 100 and images
                        // of 60 then 50 bytes, 60 < 100 continues, then 110 >= 100 delivers, and
                        // later URLs stay mapped to null.
                        if (shouldLoad && ImageBatchLoader.this.maxSize > 0L
                                && ImageBatchLoader.this.downloadedSize >= ImageBatchLoader.this.maxSize) {
                            shouldLoad = false;
                        }

                        if (shouldLoad) {
                            ImageBatchLoader.this.loadSerial(urls);
                        } else {

                            ImageBatchLoader.this.deliverResults();
                        }
                    }
                }
            })).setOnlyDownload(onlyDownload).start(urlArray);
        } else {

            this.deliverResults();
        }
    }

    /**
     * Copies pendingImages under its lock, then builds the bitmap map only from entries with a
     * non-null detail; the result map keeps null details for URLs never loaded. Each listener is
     * cleared after its call, so a later delivery reaches nobody.
     */
    public final synchronized void deliverResults() {
        HashMap<String, ImageLoader.DownloadDetail> results = new HashMap<>();
        synchronized (this.pendingImages) {
            results.putAll(this.pendingImages);
        }
        if (this.bitmapListener != null) {
            HashMap<String, Bitmap> imageMap = new HashMap<>();
            for (Map.Entry<String, ImageLoader.DownloadDetail> entry : results.entrySet()) {
                if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                    imageMap.put(entry.getKey(), entry.getValue().bitmap);
                }
            }
            this.bitmapListener.onBitmapsLoaded(imageMap);
            this.bitmapListener = null;
        }

        ResultListener listener = this.resultListener;
        if (listener != null) {
            listener.onResultsLoaded(results);
            this.resultListener = null;
        }
    }

    private void setFinished(boolean finished) {
        this.finished = finished;
    }

    private void addDownloadedSize(long bytes) {
        this.downloadedSize += bytes;
    }


    public interface BitmapsListener {
        void onBitmapsLoaded(Map<String, Bitmap> bitmaps);
    }

    public interface ResultListener {
        void onResultsLoaded(Map<String, ImageLoader.DownloadDetail> results);
    }

}
