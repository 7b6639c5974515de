/*
 * Queues download requests by URL, then in one dispatchPending call either hands them to
 * DownloadService in an Intent or runs each on its own thread, and sends every event to all
 * listeners registered for that URL. The enqueue methods fill the static pendingTasks list.
 * dispatchPending checks permissions, joins each task's listener to a per-URL ListenerDispatcher
 * kept in hubs, starts the tasks that survive and always empties the queue. A parceled task
 * carries the dispatcher's Messenger, whose Bundle messages handleMessage turns into listener
 * calls; the thread path calls the dispatcher directly. A finish, pause or error empties a
 * dispatcher's listener set, and after that a new enqueue of the URL starts a fresh download.
 */
package com.zj.adx.sdk.lanzhi.download;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zj.adlib.LogUtil;
import com.zj.adx.sdk.listener.DownloadInfo;
import com.zj.adx.sdk.listener.DownloadListener;
import com.zj.adx.sdk.text.TextBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * getInstance returns the shared INSTANCE. The queue and the dispatcher map are static, so every
 * instance uses the same ones.
 */
public class DownloadManager2 {
    public static final DownloadManager2 INSTANCE = new DownloadManager2();
    /**
     * TYPE_FOREGROUND marks tasks queued through enqueueTask and TYPE_BACKGROUND marks enqueueFile
     * tasks. The value is only stored on the task and parceled; nothing in this class branches on
     * it.
     */
    public static final int TYPE_FOREGROUND = 10;
    public static final int TYPE_BACKGROUND = 11;
    /**
     * The enqueue methods add to this list without a lock. dispatchPending holds the manager's
     * monitor while it reads the list and clears it.
     */
    public static ArrayList<DownloadTask> pendingTasks = new ArrayList<>();
    /**
     * Holds one dispatcher per URL, because DownloadTask equality and hash use only the URL.
     * Entries are added by getMessenger and are not removed in this class. Every access locks on
     * the map itself.
     */
    public static final Map<DownloadTask, ListenerDispatcher> hubs = new HashMap<>();

    /**
     * Each task gets its own thread. The task reports through the dispatcher of its URL, so every
     * listener that joined it is told and a finish, pause or error clears it. If a worker cannot
     * be created or started, the error goes the same way on the calling thread.
     */
    public final void runTasksDirectly(Context context, ArrayList<DownloadTask> tasks) {
        try {
            for (DownloadTask task : tasks) {
                try {
                    synchronized (hubs) {
                        ListenerDispatcher dispatcher = hubs.get(task);
                        if (dispatcher != null) {
                            task.setListener(dispatcher);
                        }
                    }
                    // When the batch comes from dispatchPending it holds at most one task per URL,
                    // since later tasks for the same URL only join the first one's dispatcher
                    // there.
                    DownloadWorker worker = new DownloadWorker(context, task);
                    worker.start();
                } catch (Exception e) {
                    e.getMessage();
                    if (task.getListener() != null) {
                        try {
                            task.getListener().onError(new DownloadInfo("", "", 0L, 0L, task.getUrl(), ""), e);
                        } catch (Exception ex) {
                            ex.getMessage();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Only INTERNET decides the result, and the ACCESS_NETWORK_STATE result is discarded. If
     * checkSelfPermission throws, the answer is true, so the download is still attempted.
     */
    public final boolean hasInternetPermission(Context context) {
        try {
            // 检查INTERNET权限
            int internetPermission = context.checkSelfPermission(android.Manifest.permission.INTERNET);
            if (internetPermission != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return false;
            }

            // 可选：检查网络状态权限
            context.checkSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE);
            return true;
        } catch (Exception e) {
            e.getMessage();
            return true;
        }
    }

    /**
     * Uses the app-specific external Downloads folder when WRITE_EXTERNAL_STORAGE is granted and
     * that folder is available, and otherwise the internal files folder. Either way it adds the
     * lanzhi_download_dir subfolder. The result of mkdirs is not checked, and an exception on the
     * internal path returns the bare files folder.
     */
    public final File getDownloadDir(Context context) {
        File dir = null;

        try {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                File externalDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (externalDir != null) {
                    dir = new File(externalDir, "lanzhi_download_dir");
                    if (!dir.exists()) dir.mkdirs();
                    return dir;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }

        try {
            dir = new File(context.getFilesDir(), "lanzhi_download_dir");
            if (!dir.exists()) dir.mkdirs();
            dir.getAbsolutePath();
            return dir;
        } catch (Exception e) {
            e.getMessage();
            return context.getFilesDir();
        }
    }

    /**
     * Processes the whole queue as one batch. Tasks are filtered, their listeners are joined to
     * the URL's dispatcher, and the tasks that remain go to the service or to threads. The finally
     * block clears the queue on every exit, the early returns included, so a task is not retried
     * by a later call.
     */
    public synchronized void dispatchPending(Context context) {
        try {
            if (pendingTasks.isEmpty()) return;
            try {
                // Without INTERNET, every queued task that has a listener gets a SecurityException
                // error, and no dispatcher is created or changed.
                if (!hasInternetPermission(context)) {
                    for (DownloadTask task : pendingTasks) {
                        if (task.getListener() != null) {
                            try {
                                task.getListener().onError(new DownloadInfo("", "", 0L, 0L, task.getUrl(), ""),
                                        new SecurityException("Network download not allowed due to missing permissions"));
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                    }
                    return;
                }
                ArrayList<DownloadTask> tasksToRun = new ArrayList<>();
                for (DownloadTask task : pendingTasks) {
                    try {
                        boolean alreadyActive = hasActiveListeners(task);
                        // alreadyActive is read before getMessenger below adds this task's listener, so it
                        // only reflects listeners from earlier enqueues of the same URL. With
                        // skipIfActive the new listener is not attached at all.
                        if ((task.isSkipIfActive() && alreadyActive)) {
                            continue;
                        }

                        // A task without a listener is dropped here, so enqueueFile tasks, which
                        // have none, do not run through this method.
                        if (task.getListener() != null) {
                            // Joins the listener to the URL's dispatcher and stores that
                            // dispatcher's Messenger in the task. If the URL was already active,
                            // the listener receives that running download's events and no second
                            // run starts. Example: the first enqueue of URL A starts a run. A
                            // second enqueue of A before it ends joins here and stops at the next
                            // check. After onFinish empties the set, a third enqueue starts A
                            // again.
                            Messenger messenger = getMessenger(task, task.getListener());
                            if (messenger == null || alreadyActive) {
                                continue;
                            }
                        } else {
                            continue;
                        }

                        tasksToRun.add(task);
                    } catch (Exception e) {
                        // An exception while joining, such as building a Handler on a thread with
                        // no Looper, is reported to this task's own listener. The loop then goes
                        // on to the next task.
                        e.getMessage();
                        if (task.getListener() != null) {
                            try {
                                task.getListener().onError(new DownloadInfo("", "", 0L, 0L, task.getUrl(), ""), e);
                            } catch (Exception ex) {
                                ex.getMessage();
                            }
                        }
                    }
                }

                if (!tasksToRun.isEmpty()) {
                    // The service path is used only when the foreground-service permissions hold.
                    // If startService throws, the same tasks run on threads in this process.
                    if (canRunForegroundService(context)) {
                        Intent intent = new Intent(context, DownloadService.class);
                        // The tasks are parceled, and listener is not written to the parcel. The
                        // receiver therefore sees the messenger, target, type, app name and
                        // skipIfActive, but no listener.
                        intent.putParcelableArrayListExtra("service_intent_extra", tasksToRun);
                        try {
                            context.startService(intent);
                        } catch (Exception e) {
                            e.getMessage();
                            runTasksDirectly(context, tasksToRun);
                        }
                    } else {
                        runTasksDirectly(context, tasksToRun);
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        } finally {
            try {
                pendingTasks.clear();
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Non-static so that it can call the manager's getDownloadDir. There is one instance per task,
     * and download runs on the thread that start creates.
     */
    public class DownloadWorker {
        public Context context;
        public DownloadTask task;
        /**
         * The loop reads this flag after each read on the worker thread, and volatile makes a set
         * from another thread visible there. A cancel ends the run with onPause and leaves the
         * .tmp file in place.
         */
        public volatile boolean cancelled = false;

        public DownloadWorker(Context context, DownloadTask task) {
            this.context = context;
            this.task = task;
        }


        public final String resolveFileName(String urlStr, HttpURLConnection conn) {
            try {
                String contentDisposition = conn.getHeaderField("Content-Disposition");
                if (contentDisposition != null && contentDisposition.contains("filename=")) {
                    String[] parts = contentDisposition.split("filename=");
                    if (parts.length > 1) {
                        // 只保留文件名部分，防止路径跳出下载目录
                        String name = new File(parts[1].replaceAll("\"", "").trim()).getName();
                        if (!name.isEmpty()) {
                            return name;
                        }
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }

            try {
                String lastPath = urlStr.substring(urlStr.lastIndexOf('/') + 1);
                if (lastPath.contains("?")) {
                    lastPath = lastPath.substring(0, lastPath.indexOf("?"));
                }
                if (!lastPath.isEmpty() && !lastPath.equals("/")) {
                    return lastPath;
                }
            } catch (Exception e) {
                e.getMessage();
            }

            return TextBuilder.of("download_").append(System.currentTimeMillis()).toString();
        }

        /**
         * Runs on the worker thread in this order: onStart, then a HEAD request for the length and
         * name. If a file of that name and exact length already exists it calls onFinish;
         * otherwise a GET streams into name.tmp, which is renamed to name. onStart, onFinish and
         * onPause run on this thread, while onProgress is posted to the main thread. Any exception
         * propagates to start.
         */
        public final void download() throws Exception {
            String urlStr = task.getUrl();
            DownloadListener listener = task.getListener();

            if (listener != null) {
                listener.onStart(new DownloadInfo("", "", 0, 0, urlStr, ""));
            }

            // HEAD 获取文件总长度和文件名
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("HEAD");
            conn.connect();

            // This is -1 when the HEAD response has no length. targetFile.length() is never
            // negative, so with -1 the existing-file shortcut cannot match and the file is fetched
            // again.
            long expectedLength = conn.getContentLengthLong();
            // The name comes from the HEAD response headers; the GET response headers are not read
            // for it.
            String fileName = resolveFileName(urlStr, conn);
            conn.disconnect();

            File directory = getDownloadDir(context);
            File targetFile = new File(directory, fileName);
            // Bytes reach the final name only through the rename after the stream ends, so an
            // interrupted or cancelled run never leaves a partial file under that name. The stream
            // rewrites any earlier .tmp from byte 0; there is no resume.
            File tempFile = new File(directory, fileName + ".tmp");

            // Example: HEAD reports 5,000,000 and a 5,000,000-byte file with that name exists.
            // onFinish fires at once with total and current both 5,000,000, and no GET is sent.
            if (targetFile.exists() && targetFile.length() == expectedLength) {
                if (listener != null) {
                    listener.onFinish(new DownloadInfo("", fileName, expectedLength, expectedLength, urlStr, targetFile.getAbsolutePath()));
                }
                return;
            }

            // GET 下载
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();

            InputStream is = null;
            FileOutputStream fos = null;
            byte[] buffer = new byte[8192];
            long downloaded = 0;
            int len;
            long lastTime = System.currentTimeMillis();

            // The streams and the connection are closed also when a read or write throws.
            try {
                is = conn.getInputStream();
                fos = new FileOutputStream(tempFile);
                // The cancel flag is tested after each read, so a chunk read after cancel is set
                // is not written.
                while ((len = is.read(buffer)) != -1 && !cancelled) {
                    fos.write(buffer, 0, len);
                    downloaded += len;

                    long now = System.currentTimeMillis();
                    if (now - lastTime > 500) {  // 最多每0.5秒回调一次
                        // expectedLength comes from the HEAD response and is -1 when the server
                        // sends no length; progress is then 0. Example: 3,000,000 of 12,000,000
                        // bytes gives 25.
                        int progress = expectedLength > 0 ? (int) (downloaded * 100 / expectedLength) : 0;
                        if (listener != null) {
                            final long currentBytes = downloaded;
                            // Progress is posted to the main looper. currentBytes copies
                            // downloaded because the Runnable runs later, when the loop has
                            // already moved on.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.onProgress(new DownloadInfo("", fileName, expectedLength, currentBytes, urlStr, ""), progress);
                                    } catch (Exception e) {
                                        e.getMessage();
                                    }
                                }
                            });
                        }
                        // lastTime advances only when a report fires. Reports therefore come at
                        // most once per 500 ms, and none fires in the first 500 ms.
                        lastTime = now;
                    }
                }
            } finally {
                if (fos != null) fos.close();
                if (is != null) is.close();
                conn.disconnect();
            }

            if (cancelled) {
                if (listener != null) {
                    // The pause reports the bytes written so far. The percentage uses the same
                    // rule as progress, so it is 0 when the length is unknown.
                    listener.onPause(new DownloadInfo("", fileName, expectedLength, downloaded, urlStr, ""), expectedLength > 0 ? (int) (downloaded * 100 / expectedLength) : 0);
                }
                return;
            }

            // If the rename fails, the failure is only logged and no listener is called.
            if (tempFile.renameTo(targetFile)) {
                if (listener != null) {
                    listener.onFinish(new DownloadInfo("", fileName, expectedLength, expectedLength, urlStr, targetFile.getAbsolutePath()));
                }
            } else {
                LogUtil.log("Failed to rename temp file to target file");
            }
        }

        /**
         * Each call starts a new thread that runs download. Any exception becomes an onError on
         * the main thread through postFailure, including one thrown by a listener called on that
         * thread.
         */
        public void start() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        download();
                    } catch (Exception e) {
                        e.getMessage();
                        postFailure(e);
                    }
                }
            }).start();
        }

        /**
         * The error info carries only the URL, with zero sizes and empty names. The listener is
         * read again inside the Runnable when it runs on the main thread.
         */
        public final void postFailure(Exception e) {
            if (task.getListener() != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.getListener().onError(new DownloadInfo("", "", 0, 0, task.getUrl(), ""), e);
                        } catch (Exception ex) {
                            ex.getMessage();
                        }
                    }
                });
            }
        }

        public void cancel() {
            cancelled = true;
        }
    }

    /**
     * The unit of work that can travel to DownloadService in an Intent. Because equality uses only
     * the URL, two tasks for one URL are interchangeable as hubs keys.
     */
    public static class DownloadTask implements Parcelable {
        public String appName;
        public String url;
        public int type;
        public Messenger messenger;
        public DownloadListener listener;
        public DownloadManager2.DownloadTarget target;

        public boolean skipIfActive;

        /**
         * The read order must match writeToParcel: appName, url, type, messenger, target,
         * skipIfActive. listener is not in the parcel, so a task rebuilt here has a null listener,
         * and messenger is its link back to the dispatcher.
         */
        public DownloadTask(Parcel in) {
            this.appName = in.readString();
            this.url = in.readString();
            this.type = in.readInt();
            this.messenger = in.readParcelable(Messenger.class.getClassLoader());
            this.target = in.readParcelable(DownloadTarget.class.getClassLoader());
            this.skipIfActive = in.readByte() != 0;
        }

        public int getType() {
            return this.type;
        }

        public DownloadTarget getTarget() {
            return this.target;
        }

        public Messenger getMessenger() {
            return this.messenger;
        }

        public String getAppName() {
            return this.appName;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DownloadTask that = (DownloadTask) o;
            return TextUtils.equals(this.url, that.url);
        }

        public String getUrl() {
            return this.url;
        }

        public boolean isSkipIfActive() {
            return this.skipIfActive;
        }

        /**
         * Agrees with equals: a null url hashes to 0, and TextUtils.equals treats two null urls as
         * equal.
         */
        public int hashCode() {
            return this.url == null ? 0 : this.url.hashCode();
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.appName);
            dest.writeString(this.url);
            dest.writeInt(this.type);
            dest.writeParcelable(this.messenger, flags);
            dest.writeParcelable(this.target, flags);
            dest.writeByte((byte) (this.skipIfActive ? 1 : 0));
        }

        public int describeContents() {
            return 0;
        }



        public void setSkipIfActive(boolean skipIfActive) {
            this.skipIfActive = skipIfActive;
        }

        public static String getTaskUrl(DownloadTask downloadTask) {
            return downloadTask.url;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }


        public DownloadListener getListener() {
            return this.listener;
        }

        public void setListener(DownloadListener listener) {
            this.listener = listener;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setTarget(DownloadTarget downloadTarget) {
            this.target = downloadTarget;
        }

        public void setMessenger(Messenger messenger) {
            this.messenger = messenger;
        }

        /**
         * Sets only url. type stays 0, the other references stay null and skipIfActive stays false
         * until createTask and enqueueTask set them.
         */
        public DownloadTask(String url) {
            this.url = url;
        }


        public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
            public DownloadTask createFromParcel(Parcel in) {
                return new DownloadTask(in);
            }

            public DownloadTask[] newArray(int size) {
                return new DownloadTask[size];
            }
        };
    }


    /**
     * From API 28 FOREGROUND_SERVICE must be granted, and from API 34 FOREGROUND_SERVICE_DATA_SYNC
     * as well; below 28 the answer is true. An exception gives false, which sends the tasks to
     * threads.
     */
    public final boolean canRunForegroundService(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (context.checkSelfPermission(android.Manifest.permission.FOREGROUND_SERVICE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                if (context.checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Finds or creates the dispatcher for the task's URL and adds the listener to it. Because the
     * set is a HashSet, the same listener object added twice counts once. A new dispatcher builds
     * a Handler on the calling thread, so the first call for a URL needs a thread with a Looper,
     * and that thread later handles its messages.
     */
    public final Messenger getMessenger(DownloadTask task, DownloadListener listener) {
        if (listener == null || task == null) {
            return null;
        }
        Messenger messenger;
        synchronized (hubs) {
            ListenerDispatcher dispatcher = hubs.get(task);
            if (dispatcher == null) {
                dispatcher = new ListenerDispatcher(DownloadTask.getTaskUrl(task));
                hubs.put(task, dispatcher);
            }
            dispatcher.addListener(listener);
            messenger = dispatcher.getMessenger();
            task.setMessenger(messenger);
        }
        return messenger;
    }

    /**
     * True while the URL's dispatcher still holds listeners, from the first join until a finish,
     * pause or error empties the set. A URL that was never dispatched gives false.
     */
    public boolean hasActiveListeners(DownloadTask task) {
        if (task == null) {
            return false;
        }
        ListenerDispatcher dispatcher;
        synchronized (hubs) {
            dispatcher = hubs.get(task);
        }
        return dispatcher != null && dispatcher.hasListeners();
    }


    public static DownloadManager2 getInstance() {
        return INSTANCE;
    }

    /**
     * No file or folder is given, so the target holds only the URL. With skipIfActive, a request
     * for a URL that is already active is dropped and its listener is never called.
     */
    public DownloadManager2 enqueue(String appName, String url, DownloadListener listener, boolean skipIfActive) {
        enqueueTask(appName, url, null, "", listener, skipIfActive);
        return this;
    }

    /**
     * The folder and name are stored only in the task's target. The thread path in this class
     * picks the folder and name itself and does not read the target.
     */
    public DownloadManager2 enqueue(String appName, String url, File saveFile, String fileName, DownloadListener listener) {
        enqueueTask(appName, url, saveFile, fileName, listener, false);
        return this;
    }

    /**
     * Only queues the task; nothing starts until dispatchPending runs. Each enqueue method returns
     * this, so calls can be chained.
     */
    public DownloadManager2 enqueueTask(String appName, String url, File saveFile, String fileName, DownloadListener listener, boolean skipIfActive) {
        DownloadTask task = createTask(url, saveFile, fileName, TYPE_FOREGROUND, listener);
        task.setSkipIfActive(skipIfActive);
        task.setAppName(appName);
        pendingTasks.add(task);
        return this;
    }

    public DownloadManager2 enqueueFile(String url, File saveFile, String fileName) {
        DownloadTask task = createTask(url, saveFile, fileName, TYPE_BACKGROUND, null);
        pendingTasks.add(task);
        return this;
    }


    /**
     * saveFile and fileName go only into the DownloadTarget. The task's own fields hold url, type
     * and listener.
     */
    public final DownloadTask createTask(String url, File saveFile, String fileName, int type, DownloadListener listener) {
        DownloadTask task = new DownloadTask(url);
        task.setType(type);
        task.setListener(listener);
        DownloadTarget target = new DownloadTarget(url, saveFile, fileName);
        task.setTarget(target);
        return task;
    }

    /**
     * The fan-out point for one URL. It is itself a DownloadListener, so a worker can report to it
     * directly, and its Messenger lets a parceled task send it Bundle messages. Start, progress
     * and resume leave the listener set unchanged. Finish, pause and error copy the set, empty it
     * and then notify, so a listener hears at most one end event until it joins again.
     */
    public static class ListenerDispatcher implements Handler.Callback, DownloadListener {
        public final Messenger messenger;
        public String url;
        public final Set<DownloadListener> listeners = new HashSet<>();

        public ListenerDispatcher(String url) {
            this.url = url;
            Handler handler = new Handler(this);
            messenger = new Messenger(handler);
        }

        public boolean hasListeners() {
            return !listeners.isEmpty();
        }

        public synchronized void addListener(DownloadListener listener) {
            if (listener != null) {
                listeners.add(listener);
            }
        }

        public Messenger getMessenger() {
            return messenger;
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.getData() == null) {
                return false;
            }
            int status = msg.getData().getInt("download_status_extra");
            int progress = msg.getData().getInt("download_progress");
            String filePath = msg.getData().getString("download_path_extra");
            long current = msg.getData().getLong("download_current_bytes");
            long total = msg.getData().getLong("download_total_bytes");
            String appName = msg.getData().getString("download_app_name");
            String fileName = msg.getData().getString("download_file_name");
            switch (status) {
                case 42:
                    onResume(new DownloadInfo(appName, fileName, total, current, url, filePath));
                    break;
                case 43:
                    onStart(new DownloadInfo(appName, fileName, total, current, url, filePath));
                    break;
                case 44:
                    onProgress(new DownloadInfo(appName, fileName, total, current, url, filePath), progress);
                    break;
                case 45:
                    onPause(new DownloadInfo(appName, fileName, total, current, url, filePath), progress);
                    break;
                case 46:
                    onFinish(new DownloadInfo(appName, fileName, total, current, url, filePath));
                    break;
                case 47:
                    Throwable e;
                    if (msg.getData() == null) {
                        e = new RuntimeException("未知异常");
                    } else {
                        e = (Throwable) msg.getData().getSerializable("error_extra");
                    }
                    onError(new DownloadInfo(appName, fileName, total, current, url, filePath), e);
                    break;
            }
            return false;
        }

        @Override
        public void onFinish(DownloadInfo finishInfo) {
            // The copy is taken under the lock and the listeners are called outside it. A listener
            // that enqueues the URL again and dispatches during onFinish therefore lands in the
            // fresh, empty set and starts a new run.
            Set<DownloadListener> set = new HashSet<>();
            synchronized (listeners) {
                set.addAll(listeners);
                listeners.clear();
            }
            for (DownloadListener l : set) {
                l.onFinish(finishInfo);
            }
        }

        @Override
        public void onProgress(DownloadInfo progressInfo, int progress) {
            // The listeners stay registered. A copy is iterated so that the set can change while
            // they are called.
            Set<DownloadListener> set = new HashSet<>();
            synchronized (listeners) {
                set.addAll(listeners);
            }
            for (DownloadListener l : set) {
                l.onProgress(progressInfo, progress);
            }
        }

        @Override
        public void onPause(DownloadInfo pauseInfo, int progress) {
            Set<DownloadListener> set = new HashSet<>();
            synchronized (listeners) {
                set.addAll(listeners);
                listeners.clear();
            }
            for (DownloadListener l : set) {
                l.onPause(pauseInfo, progress);
            }
        }

        @Override
        public void onStart(DownloadInfo startInfo) {
            Set<DownloadListener> set = new HashSet<>();
            synchronized (listeners) {
                set.addAll(listeners);
            }
            for (DownloadListener l : set) {
                l.onStart(startInfo);
            }
        }

        @Override
        public void onResume(DownloadInfo resumeInfo) {
            Set<DownloadListener> set = new HashSet<>();
            synchronized (listeners) {
                set.addAll(listeners);
            }
            for (DownloadListener l : set) {
                l.onResume(resumeInfo);
            }
        }

        @Override
        public void onError(DownloadInfo errorInfo, Throwable e) {
            try {
                Set<DownloadListener> set = new HashSet<>();
                synchronized (listeners) {
                    set.addAll(listeners);
                    listeners.clear();
                }
                for (DownloadListener l : set) {
                    try {
                        l.onError(errorInfo, e);
                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    }

    /**
     * Describes where a download should land: URL, folder, name, expected length and a tag. It is
     * Parcelable so it can travel inside a DownloadTask.
     */
    public static class DownloadTarget implements Parcelable {
        public String tag;
        public String url;
        public File directory;
        public String fileName;
        /**
         * -1 means the length is unknown. It changes only through setExpectedLength or when read
         * from a parcel.
         */
        public long expectedLength = -1;

        /**
         * Reads in writeToParcel order: tag, url, folder path (a null path stays null), fileName,
         * expectedLength.
         */
        public DownloadTarget(Parcel in) {
            tag = in.readString();
            url = in.readString();
            String filePath = in.readString();
            directory = filePath != null ? new File(filePath) : null;
            fileName = in.readString();
            expectedLength = in.readLong();
        }

        public void setExpectedLength(long length) {
            expectedLength = length;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

        public long getExpectedLength() {
            return expectedLength;
        }

        public String getKey() {
            return url + (directory == null ? "" : directory.getAbsolutePath());
        }

        public String getUrl() {
            return url;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tag);
            dest.writeString(url);
            dest.writeString(directory != null ? directory.getAbsolutePath() : null);
            dest.writeString(fileName);
            dest.writeLong(expectedLength);
        }

        public int describeContents() {
            return 0;
        }

        public void setDirectory(File directory) {
            this.directory = directory;
        }

        public File getDirectory() {
            return directory;
        }

        public DownloadTarget(String url, File directory, String fileName) {
            this.url = url;
            this.directory = directory;
            this.fileName = fileName;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFileName() {
            return this.fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public static final Creator<DownloadTarget> CREATOR = new Creator<DownloadTarget>() {
            public DownloadTarget createFromParcel(Parcel in) {
                return new DownloadTarget(in);
            }

            public DownloadTarget[] newArray(int size) {
                return new DownloadTarget[size];
            }
        };
    }



}
