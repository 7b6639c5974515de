/*
 * Checks SharedPrefsUtils against Robolectric's application context. The quick helpers use their
 * own preferences file, separate from files named by the caller. Missing keys read as defaults, so
 * only containsQuick tells a stored 0 from a missing key. clearQuickConfig empties only the quick
 * file, and reading a value as another type throws.
 */
package com.sigmob.sdk.nova.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsUtilsTest {

    @Test
    public void quickStringPutThenGet() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefsUtils.putQuickString(context, SharedPrefsUtils.DEVICE_OAID_KEY, "oaid-1");
        assertEquals("oaid-1", SharedPrefsUtils.getQuickString(context, SharedPrefsUtils.DEVICE_OAID_KEY));
    }

    @Test
    public void eachNameKeepsItsOwnFile() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefsUtils.putInt(context, "another_file", SharedPrefsUtils.QUICK_MAX_RETRY_COUNT_KEY, 5);
        // The quick file is separate, so the 5 stored in "another_file" reads as 0 through the
        // quick getter.
        assertEquals(0, SharedPrefsUtils.getQuickInt(context, SharedPrefsUtils.QUICK_MAX_RETRY_COUNT_KEY));
        assertEquals(5, SharedPrefsUtils.getInt(context, "another_file", SharedPrefsUtils.QUICK_MAX_RETRY_COUNT_KEY, 0));
    }

    @Test
    public void containsTellsAStoredZeroFromAMissingKey() {
        Context context = RuntimeEnvironment.getApplication();
        String key = SharedPrefsUtils.BLACK_STATUS_KEY;
        // For a missing key, the getters return their defaults: the empty default for strings and
        // the given 7 for ints.
        assertEquals("", SharedPrefsUtils.getQuickString(context, key));
        assertEquals(7, SharedPrefsUtils.getQuickIntOrDefault(context, key, 7));
        assertFalse(SharedPrefsUtils.containsQuick(context, key));

        // After a 0 is stored, the int getter would still read 0, but containsQuick now answers
        // true.
        SharedPrefsUtils.putQuickInt(context, key, 0);
        assertTrue(SharedPrefsUtils.containsQuick(context, key));
        SharedPrefsUtils.removeQuick(context, key);
        assertFalse(SharedPrefsUtils.containsQuick(context, key));
    }

    @Test
    public void clearEmptiesTheWholeFile() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefsUtils.putQuickString(context, SharedPrefsUtils.DEVICE_SU_KEY, "su");
        SharedPrefsUtils.putString(context, "another_file", SharedPrefsUtils.PUBLIC_PARAMS_KEY, "{}");
        // Only the quick file is cleared, and the value in "another_file" is kept.
        SharedPrefsUtils.clearQuickConfig(context);
        assertFalse(SharedPrefsUtils.containsQuick(context, SharedPrefsUtils.DEVICE_SU_KEY));
        assertEquals("{}", SharedPrefsUtils.getString(context, "another_file", SharedPrefsUtils.PUBLIC_PARAMS_KEY, null));
    }

    @Test
    public void readingAValueAsAnotherTypeThrows() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefsUtils.putQuickLong(context, SharedPrefsUtils.APK_SCAN_TIME_KEY, 1L);
        // The value was stored as a long, and SharedPreferences throws ClassCastException when it
        // is read as an int.
        assertThrows(ClassCastException.class,
            () -> SharedPrefsUtils.getQuickInt(context, SharedPrefsUtils.APK_SCAN_TIME_KEY));
    }
}
