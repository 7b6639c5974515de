package com.zj.adx.sdk.f1;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zj.adx.sdk.p.HttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TrackScheduler implements Runnable {

    /**
     * Sorts entries by ascending time.
     */
    public static final Comparator<Entry> TIME_ORDER = new Comparator<Entry>() {
        @Override
        public int compare(Entry a, Entry b) {
            // Entries are compared by their time difference narrowed to int.
            return (int) (a.time - b.time);
        }
    };
    public static final TrackFilter DEFAULT_FILTER = new TrackFilter() {
        @Override
        public boolean accept(TrackScheduler scheduler) {
            return true;
        }
    };
    /**
     * Runs are posted to the main looper, so run() and sendUrls always execute on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final List<Entry> entries = new ArrayList();
    public final TrackFilter filter;
    public Entry pending = null;
    /**
     * Uptime of the last schedule() call; each entry's time counts from it.
     */
    public long startTime;

    /**
     * Replaces any queued entries with a copy of the list sorted by time. Does nothing when there
     * is no filter or the list is null or empty.
     */
    public void schedule(List<Entry> list) {
        if (filter != null && list != null && !list.isEmpty()) {
            Handler handler = mainHandler;
            // Drops an earlier posting so only one run is queued for this scheduler.
            handler.removeCallbacks(this);
            entries.clear();
            entries.addAll(list);
            Collections.sort(entries, TIME_ORDER);
            startTime = SystemClock.uptimeMillis();
            handler.post(this);
        }
    }

    /**
     * Alternates between two steps. With nothing pending, it takes the earliest entry and waits
     * until its time after schedule(). With an entry pending, it sends that entry's URLs and
     * posts itself again to take the next one.
     */
    @Override
    public void run() {
        Handler handler = mainHandler;
        // A run may be called while another posting is still queued, so this keeps at most one.
        handler.removeCallbacks(this);
        Entry entry = pending;
        pending = null;
        if (entry == null) {
            List<Entry> list = entries;
            if (!list.isEmpty()) {
                Entry next = list.remove(0);
                pending = next;
                // The delay counts from schedule(), not from the moment this step runs. Entries of
                // 1000 and 3000 fire about 1000 ms and 3000 ms after schedule().
                handler.postAtTime(this, startTime + next.time);
            }
            return;
        } else if (filter == null || filter.accept(this)) {
            sendUrls(entry.urls);
        }
        handler.post(this);
    }

    public final void sendUrls(List<String> list) {
        if (list != null && !list.isEmpty()) {
            HttpClient.requestUrls(list);
        }
    }

    /**
     * Stops the queued run and drops the remaining entries.
     */
    public void cancel() {
        mainHandler.removeCallbacks(this);
        entries.clear();
    }

    public TrackScheduler(TrackFilter trackFilter) {
        this.filter = trackFilter;
    }

    public TrackScheduler() {
        this(DEFAULT_FILTER);
    }

    public static class Entry {
        /**
         * Delay in milliseconds after schedule().
         */
        public long time;

        public List<String> urls;
    }
}
