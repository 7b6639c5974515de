/*
 * Runs the frequency counting the SDK does: init the FrequencyManager singleton with a
 * PrefsStorage, record shows on one slot, read counts back for the current day and hour, wait for
 * the background save, then load the slot from a fresh PrefsStorage on the same name. Init must
 * come before getInstance, and the six-second sleep is there to outlast the five-second save
 * period the example prints.
 */
package com.zj.adx.sdk.cache2;

import android.content.Context;

import com.zj.adx.sdk.cache2.FrequencyManager.FrequencyRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * Plays the SDK's part around frequency counting: init with a PrefsStorage, count shows per
 * platform id, look the slot up, let the background save run, then load the saved counts again.
 */
@RunWith(RobolectricTestRunner.class)
public class FrequencyCapExample {

    @Test
    public void countSaveAndLoad() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FrequencyManager.init(new PrefsStorage(context, "frequency_example"));
        System.out.println("init: FrequencyManager with PrefsStorage \"frequency_example\"");

        FrequencyRecord record = FrequencyManager.getInstance().getRecord("slot-1");
        // Each recordNow adds one show for that platform id at the current time: 1001 twice, 1002
        // once.
        record.recordNow(1001L);
        record.recordNow(1001L);
        record.recordNow(1002L);
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_YEAR);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        System.out.println("counted 2 shows of 1001 and 1 of 1002 on slot-1");

        FrequencyRecord found = FrequencyManager.getInstance().findRecord("slot-1");
        // Day and hour come from the clock right after recording, so the lookup reads the buckets
        // the shows went into unless the hour turned in between; sumRecent looks back 1 hour from
        // that hour.
        System.out.println("lookup: 1001 today " + found.getDailyCount(day, 1001L)
                + ", last hour " + found.sumRecent(day, hour, 1001L, 1));

        System.out.println("waiting for the background save (every 5 s)...");
        Thread.sleep(6000);

        // A new PrefsStorage on the same name reads what the background save wrote, apart from the
        // manager's in-memory records.
        FrequencyRecord loaded = new PrefsStorage(context, "frequency_example").loadAll().get("slot-1");
        System.out.println("loaded back: " + loaded.toJsonString());
    }
}
