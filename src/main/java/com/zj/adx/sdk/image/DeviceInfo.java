/*
 * Reads identity and environment facts about the device and the host app: installed-package lists,
 * app name, version and signature, phone and Android identifiers, screen size and Build fields.
 * Most readers catch failures and return a sentinel (null, "", -1 or "error") instead of throwing.
 * Phone identifiers are read only after PermissionUtils reports READ_PHONE_STATE; otherwise the
 * code falls back to the Android ID or to null. The static methods share no state, and the
 * constructor throws.
 */
package com.zj.adx.sdk.image;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.WindowManager;

import com.zj.adx.sdk.text.TextBuilder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class DeviceInfo {
    public DeviceInfo() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * With a non-empty packagesToCheck, returns only the names that isPackageInstalled confirms
     * and ignores onlyUserInstall. Otherwise, when onlyUserInstall is true, returns every package
     * with neither FLAG_SYSTEM nor FLAG_UPDATED_SYSTEM_APP; when it is false, returns an empty
     * list. An exception ends the scan and returns the names gathered so far.
     */
    public static List<String> getInstalledPackageNames(Context context, boolean onlyUserInstall,
            Set<String> packagesToCheck) {
        List<String> userInstalledPackageNames = new ArrayList<>();
        try {
            PackageManager pm = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PermissionUtils.hasPermission(context, Manifest.permission.QUERY_ALL_PACKAGES);
            }
            if (packagesToCheck != null && !packagesToCheck.isEmpty()) {
                Iterator<String> iterator = packagesToCheck.iterator();
                while (iterator.hasNext()) {
                    String pkg = iterator.next();
                    // Each call lists all installed packages again, so checking k names costs k
                    // full listings.
                    if (isPackageInstalled(context, pkg)) {
                        userInstalledPackageNames.add(pkg);

                    }
                }
                return userInstalledPackageNames;
            }

            if (onlyUserInstall) {
                List<PackageInfo> packages = pm.getInstalledPackages(0);
                for (PackageInfo pack : packages) {
                    if ((pack.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                            && (pack.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        userInstalledPackageNames.add(pack.packageName);
                    }
                }
            }
        } catch (Exception e) {
        }
        return userInstalledPackageNames;
    }

    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            return packageManager.getApplicationLabel(applicationInfo).toString();

        } catch (Exception e) {
        }
        return null;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionName;
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Returns the Android ID string when READ_PHONE_STATE is missing or when the telephony ids
     * throw SecurityException. Otherwise it builds a UUID: the high 64 bits come from the Android
     * ID's hashCode, and the low 64 bits from the device-id hash shifted left 32, OR'ed with the
     * SIM-serial hash.
     */
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return getAndroidId(context);
        }
        String tmDevice, androidId;
        String tmSerial;
        try {
            tmDevice = TextBuilder.create("").append(tm.getDeviceId()).toString();
            tmSerial = TextBuilder.create("").append(tm.getSimSerialNumber()).toString();
        } catch (SecurityException e) {
            // From Android 10 on these ids need a privileged app, so the permission alone
            // does not give them: the result is then the same as without it.
            return getAndroidId(context);
        }
        androidId = TextBuilder.create("")
                .append(Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID))
                .toString();
        UUID deviceUuid =
                new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    /**
     * Gives null without READ_PHONE_STATE, when getDeviceId throws SecurityException, or when
     * there is no id; otherwise returns the raw device id.
     */
    public static String getImei(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            String deviceId;
            try {
                deviceId = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                return null;
            }
            if (deviceId == null) {
                return null;
            }
            return deviceId;
        }
        return null;
    }

    /**
     * Returns "" without READ_PHONE_STATE. Otherwise it returns a non-empty getDeviceId result,
     * and failing that the result of the reflective getImei(0). If getDeviceId returned null and
     * the reflective call fails, null comes back, so callers may get "", null or an id.
     */
    public static String getImeiCompat(Context context) {
        if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        String deviceId = "";
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        Class<TelephonyManager> managerClass = (Class<TelephonyManager>) telephonyManager.getClass();

        try {
            deviceId = telephonyManager.getDeviceId();
            if (!TextUtils.isEmpty(deviceId))
                return deviceId;
        } catch (Exception e) {
        }

        // Falls back to the hidden getImei(int) method via reflection.
        try {
            // getDeclaredMethod looks only at the runtime class itself, not at its superclasses; a
            // missing method is caught and leaves deviceId unchanged.
            Method getImeiMethod = managerClass.getDeclaredMethod("getImei", Integer.TYPE);
            getImeiMethod.setAccessible(true);
            deviceId = (String) getImeiMethod.invoke(telephonyManager, 0);
        } catch (Exception e) {
        }

        return deviceId;
    }

    public static String getPackageName(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .packageName;
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * getRealSize gives the full display size in pixels, system bars included, as (x, y); any
     * failure gives null.
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        try {
            Point point = new Point();
            WindowManager windowManager =
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
            windowManager.getDefaultDisplay().getRealSize(point);
            return new Pair<Integer, Integer>(point.x, point.y);
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Returns the hashCode of the first signature's char form, or -1 on any Throwable, including
     * an empty signatures array.
     */
    public static int getSignatureHash(Context context) {
        try {
            String pkgName = context.getPackageName();
            return context.getPackageManager()
                    .getPackageInfo(pkgName, PackageManager.GET_SIGNATURES)
                    .signatures[0]
                    .toCharsString()
                    .hashCode();
        } catch (Throwable e) {

            return -1;
        }
    }

    /**
     * Returns the same signature string that getSignatureHash hashes; any Throwable gives the
     * literal "error".
     */
    public static String getSignature(Context context) {
        try {
            String pkgName = context.getPackageName();
            return context.getPackageManager()
                    .getPackageInfo(pkgName, PackageManager.GET_SIGNATURES)
                    .signatures[0]
                    .toCharsString();
        } catch (Throwable e) {
            e.toString();

            return "error";
        }
    }

    public static String getDeviceUuid(Context context) {
        if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            // Casts context to ContextWrapper and asks its base context for the service, so a
            // context that is not a ContextWrapper throws ClassCastException.
            TelephonyManager tm = (TelephonyManager) ((ContextWrapper) context)
                    .getBaseContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String tmDevice, tmSerial;
            try {
                tmDevice = tm.getDeviceId();
                tmSerial = tm.getSimSerialNumber();
            } catch (SecurityException e) {
                // Android 10 and later: as without the permission.
                return null;
            }
            String androidId =
                    Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
            // Null ids become empty strings so hashCode never meets null. Unlike getDeviceId, this
            // method returns null rather than the Android ID when the permission or the ids are
            // unavailable.
            tmDevice = tmDevice == null ? "" : tmDevice;
            tmSerial = tmSerial == null ? "" : tmSerial;
            androidId = androidId == null ? "" : androidId;
            // Example: hashes 5 (Android ID), 1 (device) and 2 (serial) give UUID(5,
            // 0x0000000100000002), printed as 00000000-0000-0005-0000-000100000002.
            UUID deviceUuid =
                    new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            return deviceUuid.toString();

        }
        return null;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionCode;
        } catch (Exception e) {

            return -1;
        }
    }

    /**
     * Unlike getVersionName, this catches only NameNotFoundException, so other runtime failures
     * reach the caller.
     */
    public static String getVersionNameChecked(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {

            return null;
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns the same value as getOsVersion.
     */
    public static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // String concatenation turns a null ID into the four-character text "null"; only an
            // exception gives "".
            return "" + androidId;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Scans the full installed list in order; updated system apps are skipped, so such a package
     * reports false even when it is present.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                continue;
            if (packageName.equals(packageInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    public static String getBrand() {
        return Build.BRAND;
    }
}
