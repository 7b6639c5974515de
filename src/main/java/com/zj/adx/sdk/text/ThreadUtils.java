/*
 * Runs tasks on a shared pool of five background threads or on the main thread, wrapping some of
 * them in SafeRunnable so an exception they throw is caught and dropped. The constructor throws,
 * so the class is used through its static members.
 */
package com.zj.adx.sdk.text;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    public static final ExecutorService BACKGROUND_EXECUTOR = Executors.newFixedThreadPool(5);

    public ThreadUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void execute(Runnable runnable) {
        if (runnable != null) {
            BACKGROUND_EXECUTOR.execute(new SafeRunnable(runnable));
        }
    }

    /**
     * On the main thread the task runs at once, before this method returns; elsewhere it is posted
     * and runs later on the main thread.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (runnable != null) {
            SafeRunnable safeRunnable = new SafeRunnable(runnable);
            if (isMainThread()) {
                safeRunnable.run();
            } else {
                MAIN_HANDLER.post(new SafeRunnable(runnable));
            }
        }
    }

    public static void postDelayedOnMain(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            // Removing earlier posts first means only the latest delay stands. The task is posted
            // unwrapped, so removeFromMain can find it, but its exceptions are not caught.
            MAIN_HANDLER.removeCallbacks(runnable);
            MAIN_HANDLER.postDelayed(runnable, delayMillis);
        }
    }

    public static void removeFromMain(Runnable runnable) {
        if (runnable != null) {
            MAIN_HANDLER.removeCallbacks(runnable);
        }
    }

    public static void postDelayedSafe(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            // The handler holds the new wrapper, so removeFromMain with the original runnable
            // cannot cancel this post.
            MAIN_HANDLER.postDelayed(new SafeRunnable(runnable), delayMillis);
        }
    }

    public static class SafeRunnable implements Runnable {
        public final Runnable delegate;

        public SafeRunnable(Runnable delegate) {
            this.delegate = delegate;
        }

        @Override
        public void run() {
            if (delegate != null) {
                try {
                    delegate.run();
                } catch (Exception e) {
                    // Exceptions thrown by the task are ignored.
                }
            }
        }
    }

}
