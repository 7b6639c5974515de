/*
 * Tests for ThreadUtils: running work on the main looper, running work on a background pool, and
 * delayed posts on the main thread. Robolectric's ShadowLooper advances the main looper so queued
 * work runs at known points.
 */
package com.zj.adx.sdk.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ThreadUtilsTest {

    @Test
    public void workFromOtherThreadsRunsOnTheMainLooper() throws Exception {
        List<String> ran = new ArrayList<>();
        // Called on the main thread, the task runs at once, before the call returns.
        ThreadUtils.runOnMainThread(() -> ran.add("main"));
        assertEquals(List.of("main"), ran);

        Thread worker = new Thread(() -> ThreadUtils.runOnMainThread(() -> ran.add("worker")));
        worker.start();
        worker.join();
        // From a worker thread the task is only queued; it runs once the main looper is idled.
        assertEquals(List.of("main"), ran);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("main", "worker"), ran);
    }

    @Test
    public void executeRunsOnThePool() throws Exception {
        Thread main = Thread.currentThread();
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.execute(() -> {
            ranOn.set(Thread.currentThread());
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The task ran on a thread other than the test's own.
        assertNotSame(main, ranOn.get());
    }

    @Test
    public void delayedPostsReplaceTheEarlierOneAndSafePostsSwallowExceptions() {
        List<String> ran = new ArrayList<>();
        Runnable once = () -> ran.add("once");
        ThreadUtils.postDelayedOnMain(once, 100);
        // Posting the same Runnable again replaces the earlier post, so "once" runs a single time.
        ThreadUtils.postDelayedOnMain(once, 100);
        ThreadUtils.postDelayedSafe(() -> {
            ran.add("safe");
            throw new IllegalStateException("task failed");
        }, 50);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The safe task at 50 ms runs first and its exception is swallowed, so the looper goes on
        // to run "once" at 100 ms.
        assertEquals(List.of("safe", "once"), ran);
    }
}
