/*
 * Tests for per-slot frequency records and how FrequencyManager persists them through a Storage.
 * FrequencyManager hands out a FrequencyRecord per slot key and writes the whole map through
 * either PrefsStorage or a test storage. Each record keeps a daily count and hour buckets per id
 * (7L throughout), tied to its lastDay and lastHour. The tests cover when a save writes anything,
 * the save timer's thread, how hour buckets shift and fall off, the new-year rollover and skipping
 * of stored entries that fail to parse.
 */
package com.zj.adx.sdk.cache2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zj.adx.sdk.cache2.FrequencyManager.FrequencyRecord;
import com.zj.adx.sdk.image.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FrequencyManagerTest {

    @Test
    public void countsAreSavedAfterALookupAndLoadedBack() {
        Context context = RuntimeEnvironment.getApplication();
        FrequencyManager manager = new FrequencyManager(new PrefsStorage(context, "frequency"));
        FrequencyRecord record = manager.getRecord("slot-1");
        record.recordNow(7L);
        record.recordNow(7L);

        // The test expects this save to write nothing: getRecord and recordNow alone leave storage
        // empty, so a fresh PrefsStorage still loads null.
        manager.periodicSave();
        assertNull(new PrefsStorage(context, "frequency").loadAll());

        // An unknown slot gives back the shared EMPTY_RECORD, and slot-2 is never stored (the
        // loaded map has size 1). After this lookup the next save does write slot-1.
        assertSame(FrequencyManager.EMPTY_RECORD, manager.findRecord("slot-2"));
        manager.periodicSave();

        Map<String, FrequencyRecord> loaded = new PrefsStorage(context, "frequency").loadAll();
        assertEquals(1, loaded.size());
        FrequencyRecord copy = loaded.get("slot-1");
        // Two recordNow calls for id 7 give a daily count of 2 on the record's own lastDay, and a
        // one-hour window ending at lastHour also sums to 2.
        assertEquals(2, copy.getDailyCount(record.lastDay, 7L));
        assertEquals(2, copy.sumRecent(record.lastDay, record.lastHour, 7L, 1));
    }

    @Test
    public void periodicSaveRunsOnOneTimerThread() throws Exception {
        final Vector<Thread> threads = new Vector<>();
        final CountDownLatch ticks = new CountDownLatch(2);
        // saveAll logs the calling thread, counts down the latch and reports failure, yet the test
        // still expects a second tick.
        FrequencyManager manager = new FrequencyManager(new FrequencyManager.Storage() {
            public Map<String, FrequencyRecord> loadAll() {
                return null;
            }
            public boolean saveAll(Map<String, FrequencyRecord> map) {
                threads.add(Thread.currentThread());
                ticks.countDown();
                return false;
            }
        });
        // A lookup followed by loadRecords is the sequence after which saveAll starts ticking; the
        // test waits up to 12 seconds for two ticks.
        manager.findRecord("slot-1");
        manager.loadRecords();
        assertTrue(ticks.await(12, TimeUnit.SECONDS));
        assertSame(threads.get(0), threads.get(1));
    }

    @Test
    public void windowShiftsByHoursAndDailyTotalsResetOnDayChange() {
        // Trace: 1 is counted at day 100 hour 22 and 2 at day 101 hour 1. The daily count covers
        // only the current day, so day 101 gives 2 and day 100 gives 0. Three hours ending at
        // 101/1 (hours 1, 0, 23) sum to 2. Four hours reach back to hour 22 and sum to 3. Four
        // hours ending at 101/2 stop at hour 23 and sum to 2.
        FrequencyRecord record = new FrequencyRecord(100, 22);
        record.recordCount(100, 22, 7L, 1);
        record.recordCount(101, 1, 7L, 2);

        assertEquals(2, record.getDailyCount(101, 7L));
        assertEquals(0, record.getDailyCount(100, 7L));
        assertEquals(2, record.sumRecent(101, 1, 7L, 3));
        assertEquals(3, record.sumRecent(101, 1, 7L, 4));
        assertEquals(2, record.sumRecent(101, 2, 7L, 4));
    }

    @Test
    public void pastHoursAreDroppedAndBucketsOlderThanADayFallOff() {
        FrequencyRecord record = new FrequencyRecord(100, 10);
        record.recordCount(100, 10, 7L, 4);
        // Hour 9 is earlier than the record's lastHour 10 on the same day, so these 5 are dropped
        // and the daily count stays 4.
        record.recordCount(100, 9, 7L, 5);
        assertEquals(4, record.getDailyCount(100, 7L));

        record.recordCount(101, 9, 7L, 1);
        // The 24-hour window ending at 101/9 still holds the 4 from 100/10, so 4 + 1 = 5.
        assertEquals(5, record.sumRecent(101, 9, 7L, 24));
        record.recordCount(101, 10, 7L, 1);
        // One hour later the window starts at 100/11, so the 4 falls off and only 1 + 1 = 2
        // remain.
        assertEquals(2, record.sumRecent(101, 10, 7L, 24));
    }

    @Test
    public void countsGoOnAcrossTheNewYear() {
        // The record sits on the last day number of the previous year at hour 23. A two-hour
        // window at day 1 hour 0 still reaches it, and the daily count restarts at 2 on day 1.
        int lastDay = FrequencyRecord.daysInLastYear();
        FrequencyRecord record = new FrequencyRecord(lastDay, 23);
        record.recordCount(lastDay, 23, 7L, 1);
        assertEquals(1, record.sumRecent(1, 0, 7L, 2));
        record.recordCount(1, 0, 7L, 2);
        assertEquals(2, record.getDailyCount(1, 7L));
        assertEquals(3, record.sumRecent(1, 0, 7L, 2));
    }

    @Test
    public void recordsThatFailToParseAreLeftOutOnLoad() {
        Context context = RuntimeEnvironment.getApplication();
        FrequencyRecord good = new FrequencyRecord(100, 10);
        good.recordCount(100, 10, 7L, 3);
        // Stored layout as the test writes it: "__keys__" holds the comma-separated slot keys and
        // each key maps to one JSON string. badId has a non-numeric key in dailyFreq and badJson
        // is cut short, so only good loads.
        PrefsUtils.putString(context, "bad", "__keys__", "good,badId,badJson");
        PrefsUtils.putString(context, "bad", "good", good.toJsonString());
        PrefsUtils.putString(context, "bad", "badId",
                "{\"lastDay\":1,\"lastHour\":2,\"dailyFreq\":{\"x\":1},\"hourFreq\":{}}");
        PrefsUtils.putString(context, "bad", "badJson", "{");

        Map<String, FrequencyRecord> loaded = new PrefsStorage(context, "bad").loadAll();
        assertEquals(1, loaded.size());
        assertEquals(3, loaded.get("good").getDailyCount(100, 7L));
    }
}
