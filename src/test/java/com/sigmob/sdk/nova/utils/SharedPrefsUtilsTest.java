package com.sigmob.sdk.nova.utils;

import static org.junit.Assert.assertEquals;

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
}
