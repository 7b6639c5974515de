/*
 * Counts events per slot and per platform id, by day and over a sliding 24-hour window, and writes
 * them through a pluggable Storage. init builds the single instance and loads the stored records,
 * which also starts a daemon timer. From then on periodicSave checks every 5 seconds and hands a
 * snapshot of the slot map to Storage.saveAll. The manager's lock guards the slot map, and each
 * FrequencyRecord has its own lock for its counts. getOrCreateRecord is the write path and
 * findRecord the read path; findRecord is the only call that stamps lastAccessTime, and a save can
 * only happen after it does.
 */
package com.zj.adx.sdk.cache2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrequencyManager {

    public static final String TAG = "FrequencyManager";

    /**
     * loadAll may return null, which keeps the empty map the constructor made. The boolean from
     * saveAll decides whether lastSaveTime moves, so a false result makes the next 5-second tick
     * try again.
     */
    public interface Storage {
        public Map<String, FrequencyRecord> loadAll();
        public boolean saveAll(Map<String, FrequencyRecord> map);
    }

    /**
     * Null until init runs; getInstance returns it as is.
     */
    public static FrequencyManager instance;

    public Storage store;
    public Map<String, FrequencyRecord> records;
    public ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Written only by findRecord, in milliseconds, and compared with lastSaveTime to decide
     * whether a save is due.
     */
    public long lastAccessTime;
    public long lastSaveTime;

    public FrequencyManager(Storage storage) {
        records = new HashMap();
        store = storage;
    }

    public static FrequencyManager getInstance() {
        return instance;
    }

    /**
     * Later calls return at once, so the first Storage is kept, and through init the load and the
     * timer start happen once.
     */
    public static void init(Storage storage) {
        if (instance != null) {
            return;
        }
        instance = new FrequencyManager(storage);
        instance.loadRecords();
    }

    public final void loadRecords() {
        // A null result leaves the constructor's map in place; otherwise the stored map replaces
        // it.
        Map<String, FrequencyRecord> map = store.loadAll();
        if (map != null) {
            records = map;
        }
        scheduleSave();
    }

    /**
     * One daemon timer runs the check every 5 seconds for the life of the process without keeping
     * it alive.
     */
    public final void scheduleSave() {
        Timer timer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                periodicSave();
            }
        };
        timer.schedule(task, 5*1000L, 5*1000L);
    }

    public final void periodicSave() {
        // Saves only when a read came at least 30 s after the last successful save. Example: at
        // start both times are 0, the difference is 0, and nothing is written until findRecord
        // runs. A save at time t sets lastSaveTime after lastAccessTime, so the difference turns
        // negative, and the next save waits for a findRecord at t + 30 s or later.
        if (lastAccessTime-lastSaveTime < 30*1000L) {
            return;
        }
        lock.readLock().lock();
        // Only the entry set is copied: the copy holds the same FrequencyRecord objects as the
        // live map. The map's read lock is therefore held briefly, and saveAll runs outside it,
        // with each record serialised under its own lock.
        Map<String, FrequencyRecord> copy = new HashMap<>();
        for (Map.Entry<String, FrequencyRecord> entry : records.entrySet()) {
            copy.put(entry.getKey(), entry.getValue());
        }
        lock.readLock().unlock();
        if (store.saveAll(copy)) {
            // Left unchanged when saveAll reports failure, so the condition stays true and the
            // next tick retries.
            lastSaveTime = System.currentTimeMillis();
        }
    }

    public FrequencyRecord getRecord(String slotId) {
        return getOrCreateRecord(slotId);
    }

    /**
     * Runs under the write lock, so two callers asking for the same new slot get the same record.
     * A new record is stamped with the current day and hour, so its window starts now.
     */
    public final FrequencyRecord getOrCreateRecord(String slotId) {
        lock.writeLock().lock();
        FrequencyRecord record;
        try {
            record = records.get(slotId);
            if (record == null) {
                record = createRecord();
                records.put(slotId, record);
            }
        } finally {
            lock.writeLock().unlock();
        }
        return record;
    }

    /**
     * findRecord returns this for unknown slots. Its lastDay 0 never matches a DAY_OF_YEAR, which
     * starts at 1, so getDailyCount gives 0. For sumRecent on day 50, hour 3, the gap is 50*24+3 =
     * 1203 hours, so any window below that also gives 0.
     */
    public static final FrequencyRecord EMPTY_RECORD = new FrequencyRecord(0, 0);

    /**
     * Unlike getRecord, this creates no record, so lookups of unknown slots leave the map
     * unchanged. It also stamps lastAccessTime, which periodicSave needs before it writes.
     */
    public FrequencyRecord findRecord(String slotId) {
        lock.readLock().lock();
        this.lastAccessTime = System.currentTimeMillis();
        FrequencyRecord record;
        try {
            record = records.get(slotId);
            if (record == null) {
                return EMPTY_RECORD;
            } else {
                return record;
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public final FrequencyRecord createRecord() {
        // HOUR_OF_DAY runs 0–23 and DAY_OF_YEAR starts at 1, both in the default time zone.
        // recordNow reads the same two fields, so stamps and later counts share one clock.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int day = calendar.get(java.util.Calendar.DAY_OF_YEAR);
        return new FrequencyRecord(day, hour);
    }

    /**
     * Holds the counts for one slot, keyed by platform id. dailyCounts covers lastDay only.
     * hourlyCounts holds buckets where index 0 is the hour lastHour and index i is i hours before
     * it. recordCount and loadJson change it under the write lock; toJson and the getters read
     * under the read lock.
     */
    public static class FrequencyRecord {

        public ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

        public int lastDay;
        public int lastHour;

        public Map<Long, Integer> dailyCounts;
        public Vector<Map<Long, Integer>> hourlyCounts;

        public FrequencyRecord(int day, int hour) {

            this.lastDay = day;
            this.lastHour = hour;

            this.dailyCounts = new HashMap<>();
            this.hourlyCounts = new Vector<>();
            // Starts with 24 buckets, and advanceWindow keeps that size because it adds shift
            // fresh buckets and copies size - shift old ones.
            for (int i=0; i!=24; ++i) {
                this.hourlyCounts.add(new HashMap<Long, Integer>());
            }
        }

        /**
         * Writes hourly arrays for ids present in dailyCounts or in any hourly bucket, one value
         * per bucket with 0 where missing, and daily totals for ids in dailyCounts. Returns null
         * on JSONException.
         */
        public JSONObject toJson() {

            lock.readLock().lock();
            try {
                JSONObject json = new JSONObject();
                json.put("lastDay", this.lastDay);
                json.put("lastHour", this.lastHour);

                JSONObject dailyFreq = new JSONObject();
                JSONObject hourFreq = new JSONObject();
                Set<Long> ids = new HashSet<>(dailyCounts.keySet());
                for (Map<Long, Integer> bucket : hourlyCounts) {
                    ids.addAll(bucket.keySet());
                }
                for (Iterator<Long> it=ids.iterator(); it.hasNext();) {
                    final long platformId = it.next();

                    JSONArray counts = new JSONArray();
                    for (int i=0; i!=hourlyCounts.size(); ++i) {
                        Map<Long, Integer> map = hourlyCounts.get(i);
                        Integer n = map.get(platformId);
                        if (n != null) {
                            counts.put(n);
                        } else {
                            counts.put(0);
                        }
                    }
                    // Keys are the decimal text of the id, which loadJson turns back with
                    // Long.parseLong.
                    String s = String.format("%d", platformId);
                    hourFreq.put(s, counts);
                    if (dailyCounts.containsKey(platformId)) {
                        dailyFreq.put(s, dailyCounts.get(platformId));
                    }
                }

                json.put("dailyFreq", dailyFreq);
                json.put("hourFreq", hourFreq);

                return json;
            } catch (JSONException e) {
                return null;
            } finally {
                lock.readLock().unlock();
            }
        }

        /**
         * shift is the hours since lastHour. Example: lastDay 100, lastHour 22, now day 101 hour 1
         * gives 24 + (1 - 22) = 3, so three empty buckets go in front and the oldest three drop
         * off. A day before lastDay is taken as DAY_OF_YEAR restarting at 1, so lastDay lies in
         * the year before. A negative shift returns false and nothing is recorded.
         */
        public final boolean advanceWindow(int day, int hour) {

            int shift = (day-this.lastDay)*24+(hour-this.lastHour);
            if (day < this.lastDay) {
                // Example: lastDay 365 at hour 23, and now day 1 at hour 1 after a 365-day year.
                // That gives (1-365)*24 + (1-23) = -8758, plus 365*24 = 8760, so shift is 2.
                shift += daysInLastYear()*24;
            }
            if (shift < 0) {
                return false;
            }
            // Any gap of 24 hours or more is capped at the bucket count, which replaces every
            // bucket with an empty one.
            if (shift > this.hourlyCounts.size()) {
                shift = this.hourlyCounts.size();
            }
            // Same hour: the buckets stay as they are, but dailyCounts is still reset if the day
            // differs.
            if (shift == 0) {
                this.lastHour = hour;
                if (this.lastDay != day) {
                    this.dailyCounts = new HashMap<>();
                }
                this.lastDay = day;
                return true;
            }

            Vector<Map<Long, Integer>> newCounts = new Vector<>();
            for (int i=0; i!=shift; ++i) {
                newCounts.add(new HashMap<Long, Integer>());
            }
            // Old bucket i-shift moves to index i, so the previous current-hour bucket lands at
            // index shift and the last shift buckets fall off.
            for (int i=shift; i<this.hourlyCounts.size(); ++i) {
                newCounts.add(this.hourlyCounts.get(i-shift));
            }
            this.hourlyCounts = newCounts;
            this.lastHour = hour;
            // Daily totals start over on any change of day, whatever the hour gap.
            if (this.lastDay != day) {
                this.dailyCounts = new HashMap<>();
            }
            this.lastDay = day;

            return true;
        }

        /**
         * Returns the length of the previous calendar year, 365 or 366, counted from the current
         * date.
         */
        public static int daysInLastYear() {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -1);
            return calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        }

        /**
         * Takes no lock itself; recordCount calls it with the write lock held. A time before
         * lastHour makes advanceWindow return false, and the count is dropped.
         */
        public final void addCount(int day, int hour, long platformId, int n) {

            if (!advanceWindow(day, hour)) {
                return;
            }

            Integer count = this.dailyCounts.get(platformId);
            if (count == null) {
                this.dailyCounts.put(platformId, n);
            } else {
                this.dailyCounts.put(platformId, count+n);
            }

            // After the advance, bucket 0 is the bucket of the given hour, so n goes to that hour
            // as well as to the day total.
            count = this.hourlyCounts.get(0).get(platformId);
            if (count == null) {
                this.hourlyCounts.get(0).put(platformId, n);
            } else {
                this.hourlyCounts.get(0).put(platformId, count+n);
            }
        }

        public String toJsonString() {
            JSONObject json = toJson();
            if (json == null) {
                // PrefsStorage.loadAll skips empty strings, so a record that fails to serialise is
                // left out when the records are reloaded.
                return "";
            }
            return json.toString();
        }

        /**
         * Adds into the current maps without clearing them; PrefsStorage calls it on a new
         * FrequencyRecord(0, 0). On a parse error it returns false, and fields read before the
         * error keep their new values.
         */
        public boolean loadJson(String s) {

            lock.writeLock().lock();
            try {
                JSONObject json = new JSONObject(s);
                this.lastDay = json.getInt("lastDay");
                this.lastHour = json.getInt("lastHour");

                JSONObject dailyFreq = json.getJSONObject("dailyFreq");
                Iterator<String> platformIds = dailyFreq.keys();
                while (platformIds.hasNext()) {
                    String platformId = platformIds.next();
                    long id = Long.parseLong(platformId);
                    int count = dailyFreq.getInt(platformId);
                    this.dailyCounts.put(id, count);
                }

                JSONObject hourFreq = json.getJSONObject("hourFreq");
                // Walks the hourFreq ids, which toJson writes for every id with a daily or hourly
                // count.
                platformIds = hourFreq.keys();
                while (platformIds.hasNext()) {
                    String platformId = platformIds.next();
                    long id = Long.parseLong(platformId);
                    JSONArray array = hourFreq.getJSONArray(platformId);
                    // Array position i goes to bucket i, the order toJson wrote, so the buckets
                    // stay aligned with lastHour after a round trip.
                    for (int i=0; i!=array.length(); ++i) {
                        int num = array.getInt(i);
                        this.hourlyCounts.get(i).put(id, num);
                    }
                }
                return true;
            } catch (JSONException e) {
                return false;
            } catch (NumberFormatException e) {
                return false;
            } finally {
                lock.writeLock().unlock();
            }
        }

        public void recordCount(int day, int hour, long platformId, int n) {

            lock.writeLock().lock();
            try {
                addCount(day, hour, platformId, n);
            } finally {
                lock.writeLock().unlock();
            }
        }

        /**
         * Counts one event at the device's current day and hour.
         */
        public void recordNow(long platformId) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int day = calendar.get(java.util.Calendar.DAY_OF_YEAR);
            recordCount(day, hour, platformId, 1);
        }

        /**
         * Only lastDay has a total. Any other day, earlier or later, gives 0, even before the
         * window has moved to that day.
         */
        public int getDailyCount(int day, long platformId) {

            lock.readLock().lock();
            try {
                if (day != this.lastDay) {
                    return 0;
                }
                Integer count = this.dailyCounts.get(platformId);
                if (count == null) {
                    return 0;
                }
                return count;
            } finally {
                lock.readLock().unlock();
            }
        }

        /**
         * Sums one id over the window hours ending at (day, hour), that hour included. idx is the
         * number of hours from lastHour to the query time, and bucket n = i - idx holds the hour i
         * hours before the query. Example: lastHour 10, a query at hour 12 on the same day, and
         * window 3 give idx 2. Then i = 0 and i = 1 give n = -2 and n = -1 and are skipped, and i
         * = 2 reads bucket 0. Only hour 10 is counted, because hours 11 and 12 have no bucket yet.
         */
        public int sumRecent(int day, int hour, long platformId, int window) {

            lock.readLock().lock();
            try {
                int idx = (day-this.lastDay)*24+hour-this.lastHour;
                if (day < this.lastDay) {
                    idx += daysInLastYear()*24;
                }
                // A query more than window hours after lastHour cannot reach any stored hour. At
                // idx == window, every n in the loop is negative, so the sum is 0 as well.
                if (idx > window) {
                    return 0;
                }
                int sum = 0;
                for (int i=0; i!=window; ++i) {
                    int n = i-idx;
                    // Skips hours after lastHour, where n is negative, and hours past the stored
                    // buckets when window is larger than the bucket count.
                    if (n < 0 || n >= hourlyCounts.size()) {
                        continue;
                    }
                    Integer count = hourlyCounts.get(n).get(platformId);
                    if (count != null) {
                        sum += count;
                    }
                }
                return sum;
            } finally {
                lock.readLock().unlock();
            }
        }
    };
}
