/*
 * Loads a Bitmap for a key on a worker thread and hands it to a listener or an ImageView on the
 * main thread. doInBackground tries, in order, a local file path, the ResourceDownloadManager
 * memory bitmap and its local path, the DiskCache entry under the URL-encoded key, and finally an
 * HTTP download into that cache entry, recording sizes and a source flag as it goes. onPostExecute
 * then reports the bitmap, plus a DownloadDetail for AbstractErrorListener targets, unless an
 * error callback already ran; callbackDone links the two threads. Static helpers download a URL to
 * a file and save bitmaps to the disk cache, synchronously or on a single background thread.
 */
package com.zj.adx.sdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zj.adx.sdk.text.TextBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader extends AsyncTask<String, Void, Bitmap> {

    /**
     * Single thread, so asynchronous saveBitmap calls run one after another in submission order.
     */
    public static final ExecutorService sharedExecutor = Executors.newSingleThreadExecutor();

    public Context context;
    public OnLoadListener target;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * requestSize counts downloaded bytes and cacheSize the size of the file the bitmap came from;
     * both are zero for a memory hit and after an error.
     */
    public long requestSize;
    public long cacheSize;
    public boolean onlyDownload = false;
    /**
     * All loaders share one pool of five threads, and start runs each task there instead of on the
     * AsyncTask default executor.
     */
    public static final Executor executor = Executors.newFixedThreadPool(5);
    public int fromSource = DownloadDetail.FROM_NONE;
    /**
     * Volatile because doInBackground sets it on a worker thread and onPostExecute reads it on the
     * main thread; once true, onPostExecute skips its callbacks.
     */
    public volatile boolean callbackDone = false;

    public ImageLoader(Context context, ImageView imageView) {
        this.target = new ImageViewTarget(imageView);
        this.context = ContextUtils.getApplication(context);
    }

    public ImageLoader(Context context, ErrorListener listener) {
        this.target = listener;
        this.context = ContextUtils.getApplication(context);
    }

    public ImageLoader(Context context, AbstractErrorListener listener) {
        this.target = listener;
        this.context = ContextUtils.getApplication(context);
    }

    public ImageLoader(Context context, SimpleLoadListener listener) {
        this.target = listener;
        this.context = ContextUtils.getApplication(context);
    }

    /**
     * When true, a disk-cache entry is only checked for existence and not decoded, so a cache hit
     * finishes with a null bitmap.
     */
    public ImageLoader setOnlyDownload(boolean onlyDownload) {
        this.onlyDownload = onlyDownload;
        return this;
    }

    /**
     * doInBackground reads only params[0].
     */
    public void start(String... params) {
        executeOnExecutor(executor, params);
    }

    @Override
    public Bitmap doInBackground(String... params) {
        Bitmap result = null;
        // The key may be a file: URI, an absolute path or a URL; the same string is used for the
        // memory, local-path and disk-cache lookups.
        String rawKey = params[0];
        DiskCache.Editor editor = null;
        Exception error;
        try {
            if (TextUtils.isEmpty(rawKey)) {
                throw new NullPointerException("download image url empty");
            }

            // Example: file:/data/x.png decodes /data/x.png. If decoding fails, the code falls
            // through to the other lookups with the full key.
            if (rawKey.startsWith("file:")) {
                String filePath = rawKey.substring("file:".length());
                Bitmap fileBitmap = BitmapFactory.decodeFile(filePath);
                if (fileBitmap != null) {
                    cacheSize = new File(filePath).length();
                    fromSource = DownloadDetail.FROM_CACHE;
                    return fileBitmap;
                }
            } else if (rawKey.startsWith("/")) {
                Bitmap fileBitmap = BitmapFactory.decodeFile(rawKey);
                if (fileBitmap != null) {
                    cacheSize = new File(rawKey).length();
                    fromSource = DownloadDetail.FROM_CACHE;
                    return fileBitmap;
                }
            }

            ResourceDownloadManager resourceManager = ResourceDownloadManager.getInstance(context);
            Bitmap memoryBitmap = resourceManager.getBitmap(rawKey);
            if (memoryBitmap != null && !memoryBitmap.isRecycled()) {
                cacheSize = 0;
                fromSource = DownloadDetail.FROM_CACHE;
                return memoryBitmap;
            }

            String localPath = resourceManager.getLocalPath(rawKey);
            if (!TextUtils.isEmpty(localPath)) {
                Bitmap localBitmap = BitmapFactory.decodeFile(localPath);
                if (localBitmap != null) {
                    cacheSize = new File(localPath).length();
                    fromSource = DownloadDetail.FROM_CACHE;
                    return localBitmap;
                }
            }

            boolean needDownload;
            if (onlyDownload) {
                needDownload = !isCached(rawKey);
            } else {
                result = getCachedBitmap(rawKey);
                needDownload = result == null;
            }

            // URL-encoding turns slashes and colons into percent escapes, so the whole URL works
            // as one cache key.
            String safeKey = URLEncoder.encode(rawKey, "UTF-8");
            if (needDownload) {
                // The download is written to the editor's file and committed, then decoded back
                // through getCachedBitmap; a body that does not decode throws so the error path
                // runs.
                editor = DiskCache.get(context).edit(safeKey);
                requestSize = download(context, rawKey, editor.getFile());
                editor.commit();
                result = getCachedBitmap(rawKey);
                cacheSize = 0;
                fromSource = DownloadDetail.FROM_NETWORK;
                if (result == null) {
                    throw new NullPointerException("download image download fail");
                }
            } else {
                File cacheFile = DiskCache.get(context).getFile(safeKey);
                requestSize = 0;
                cacheSize = cacheFile == null ? 0 : cacheFile.length();
                fromSource = DownloadDetail.FROM_CACHE;
            }
            return result;
        } catch (Exception e) {
            error = e;
        }

        error.getMessage();
        // An editor exists only when the failure happened during or after the download, and it is
        // aborted before the error is reported.
        if (editor != null) {
            editor.abort();
        }
        // Only ErrorListener targets get onError, posted to the main thread; setting callbackDone
        // first keeps onPostExecute from also calling onLoad. Other targets still get onLoad from
        // onPostExecute with the returned result.
        if (target instanceof ErrorListener) {
            callbackDone = true;
            final Exception finalError = error;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((ErrorListener) target).onError(finalError);
                }
            });
        }
        requestSize = 0;
        cacheSize = 0;
        return result;
    }

    /**
     * Existence check only; a file that exists but does not decode still counts as cached.
     */
    public final boolean isCached(String rawKey) {
        if (context == null || rawKey == null) {
            return false;
        }
        try {
            String safeKey = URLEncoder.encode(rawKey, "UTF-8");
            File cacheFile = DiskCache.get(context).getFile(safeKey);
            return cacheFile != null && cacheFile.exists();
        } catch (Exception ignored) {
            return false;
        }
    }

    public final Bitmap getCachedBitmap(String rawKey) {
        if (context == null || rawKey == null) {
            return null;
        }
        try {
            String safeKey = URLEncoder.encode(rawKey, "UTF-8");
            return DiskCache.get(context).getBitmap(safeKey);
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        // For ErrorListener targets the callbacks run at most once: onDetail first for
        // AbstractErrorListener, then onLoad, whose AbstractErrorListener version does nothing.
        if (target instanceof ErrorListener) {
            if (!callbackDone) {
                callbackDone = true;
                if (target instanceof AbstractErrorListener) {
                    ((AbstractErrorListener) target).onDetail(new DownloadDetail(bitmap, requestSize, cacheSize, fromSource));
                }
                target.onLoad(bitmap);
            }
        } else {
            target.onLoad(bitmap);
        }
    }

    public static long download(String rawKey, File file) throws Exception {
        return download(null, rawKey, file);
    }

    /**
     * Streams the response body into file through a 1 KB buffer and returns the byte count; a
     * 2500-byte body is read as 1024, 1024 and 452 bytes, returning 2500. A 10 second connect
     * timeout is set, and a bad URL or an error status from getInputStream throws to the caller.
     */
    public static long download(Context context, String rawKey, File file) throws Exception {
        URL url = new URL(rawKey);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.addRequestProperty("Host", url.getAuthority());
        connection.addRequestProperty("User-Agent", context == null ? "" : UserAgentProvider.getUserAgent(context));
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(10000);
        InputStream inputStream = null;
        OutputStream output = null;
        try {
            inputStream = connection.getInputStream();
            byte[] bytes = new byte[1024];
            output = new FileOutputStream(file.getPath());
            long size = 0L;
            int num;
            while ((num = inputStream.read(bytes)) != -1) {
                output.write(bytes, 0, num);
                size += num;
            }
            return size;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * With isSync the bitmap is saved and then recycled, so the caller must not draw it
     * afterwards. Without isSync the save is queued on sharedExecutor, the bitmap is left
     * unrecycled, and -1 returns at once. -1 also means a null key, bitmap or context.
     */
    public static long saveBitmap(Context context, final String key, final Bitmap bitmap, boolean isSync) {
        if (key != null && bitmap != null && context != null) {
            if (isSync) {
                long size = saveToCache(context, key, bitmap);
                if (isSync && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return size;
            } else {
                sharedExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.saveBitmapSync(context, key, bitmap);
                    }
                });
                return -1L;
            }
        } else {
            return -1L;
        }
    }

    public static long saveBitmapSync(Context context, String key, Bitmap bitmap) {
        return saveToCache(context, key, bitmap);
    }

    /**
     * Stores the bitmap under the URL-encoded key and returns the stored file's length, or -1 when
     * an input is null, the file is missing or anything throws.
     */
    public static long saveToCache(Context context, String key, Bitmap bitmap) {
        if (key != null && bitmap != null && context != null) {
            try {
                String cacheKey = URLEncoder.encode(key, "UTF-8");
                DiskCache.get(context).put(cacheKey, bitmap);
                File cacheFile = DiskCache.get(context, "LanZhiAdCache").getFile(cacheKey);
                if (cacheFile != null && cacheFile.exists()) {
                    return cacheFile.length();
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return -1L;
    }

    public interface OnLoadListener {
        void onLoad(Bitmap bitmap);
    }

    public interface ErrorListener extends OnLoadListener {
        void onError(Exception e);
    }

    public interface SimpleLoadListener extends OnLoadListener {
    }

    /**
     * Holds the view weakly so a pending load does not keep a discarded ImageView alive; a cleared
     * reference or null bitmap leaves the view unchanged.
     */
    public static class ImageViewTarget implements OnLoadListener {
        public WeakReference<ImageView> viewRef;

        public ImageViewTarget(ImageView imageView) {
            this.viewRef = new WeakReference<>(imageView);
        }

        @Override
        public void onLoad(Bitmap bitmap) {
            ImageView imageView = this.viewRef.get();
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * onLoad does nothing, so subclasses receive results through onDetail and onError only.
     */
    public abstract static class AbstractErrorListener implements ErrorListener {
        @Override
        public void onLoad(Bitmap bitmap) {
        }

        public abstract void onDetail(DownloadDetail detail);
    }

    /**
     * from holds one of the three FROM_ constants, as set by doInBackground.
     */
    public class DownloadDetail {

        public static final int FROM_NONE = 0;
        public static final int FROM_NETWORK = 1;
        public static final int FROM_CACHE = 2;

        public final Bitmap bitmap;
        public final long requestSize;
        public final long cacheSize;
        public final int from;

        public DownloadDetail(Bitmap bitmap, long requestSize, long cacheSize, int from) {
            this.bitmap = bitmap;
            this.requestSize = requestSize;
            this.cacheSize = cacheSize;
            this.from = from;
        }

        @Override
        public String toString() {
            return TextBuilder.create("DownloadDetail{requestSize=").append(requestSize)
                    .append(", cacheSize=").append(cacheSize)
                    .append(", from=").append(from)
                    .append('}').toString();
        }
    }
}
