/*
 * Tests for DeviceInfo's device identifiers under Robolectric. The tests set ANDROID_ID and the
 * telephony shadow's ids, then switch the READ_PHONE_STATE permission on or off. They check which
 * id is returned, how the UUID is built, and the fallbacks when access is denied.
 */
package com.zj.adx.sdk.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void deviceIdUsesPhoneStateOnlyWithThePermission() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("device-1");
        shadowOf(tm).setSimSerialNumber("sim-1");

        // Without READ_PHONE_STATE the device id is the ANDROID_ID value unchanged.
        assertEquals("android-1", DeviceInfo.getDeviceId(app));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission, the id is a UUID: the ANDROID_ID hash forms the high 64 bits, and
        // the low bits are the device id hash shifted left 32 and ORed with the SIM serial hash.
        UUID expected = new UUID("android-1".hashCode(),
                ((long) "device-1".hashCode() << 32) | "sim-1".hashCode());
        assertEquals(expected.toString(), DeviceInfo.getDeviceId(app));
    }

    @Test
    public void imeiFallsBackToSlotZero() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei(0, "imei-0");

        // Without the permission the IMEI is an empty string, not null.
        assertEquals("", DeviceInfo.getImeiCompat(app));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Only slot 0 has an IMEI set, and the granted read returns it.
        assertEquals("imei-0", DeviceInfo.getImeiCompat(app));
    }

    @Test
    public void phoneIdsRefusedDespiteThePermissionFallBackAsWithoutIt() {
        // From Android 10 on the phone ids throw SecurityException for ordinary apps.
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The shadow now refuses phone-state reads even though the permission is granted.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);

        // The refused read falls back to ANDROID_ID, and getDeviceUuid gives null.
        assertEquals("android-1", DeviceInfo.getDeviceId(app));
        assertNull(DeviceInfo.getDeviceUuid(app));
    }
}
