package com.zj.adx.sdk.cache2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.zj.adx.sdk.cache2.FrequencyManager.FrequencyRecord;
import com.zj.adx.sdk.image.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FrequencyManagerTest {

    @Test
    public void countsAreSavedAfterALookupAndLoadedBack() {
        Context context = RuntimeEnvironment.getApplication();
        FrequencyManager manager = new FrequencyManager(new PrefsStorage(context, "frequency"));
        FrequencyRecord record = manager.getRecord("slot-1");
        record.recordNow(7L);
        record.recordNow(7L);

        manager.periodicSave();
        assertNull(new PrefsStorage(context, "frequency").loadAll());

        assertSame(FrequencyManager.EMPTY_RECORD, manager.findRecord("slot-2"));
        manager.periodicSave();

        Map<String, FrequencyRecord> loaded = new PrefsStorage(context, "frequency").loadAll();
        assertEquals(1, loaded.size());
        FrequencyRecord copy = loaded.get("slot-1");
        assertEquals(2, copy.getDailyCount(record.lastDay, 7L));
        assertEquals(2, copy.sumRecent(record.lastDay, record.lastHour, 7L, 1));
    }

    @Test
    public void windowShiftsByHoursAndDailyTotalsResetOnDayChange() {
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
        record.recordCount(100, 9, 7L, 5);
        assertEquals(4, record.getDailyCount(100, 7L));

        record.recordCount(101, 9, 7L, 1);
        assertEquals(5, record.sumRecent(101, 9, 7L, 24));
        record.recordCount(101, 10, 7L, 1);
        assertEquals(2, record.sumRecent(101, 10, 7L, 24));
    }

    @Test
    public void recordsThatFailToParseAreLeftOutOnLoad() {
        Context context = RuntimeEnvironment.getApplication();
        FrequencyRecord good = new FrequencyRecord(100, 10);
        good.recordCount(100, 10, 7L, 3);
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
