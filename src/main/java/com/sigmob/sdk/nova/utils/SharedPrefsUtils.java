package com.sigmob.sdk.nova.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Static helpers over SharedPreferences. The Quick methods pass QUICK_CONFIG_SP_NAME and the
 * generic methods take a name of their own; getPreferences opens the file of that name.
 */
public final class SharedPrefsUtils {

    /**
     * 应用参数
     */
    public static final String PUBLIC_PARAMS_KEY = "publicParams";
    /**
     * 设备信息参数
     */
    public static final String DEVICE_INFO_KEY = "deviceInfo";
    /**
     * 设备oaid
     */
    public static final String DEVICE_OAID_KEY = "deviceOaid";
    /**
     * 设备su
     */
    public static final String DEVICE_SU_KEY = "deviceSU";
    /**
     * 加速应用 quickLauncher 版本号
     */
    public static final String QUICK_LAUNCHER_VERSION_KEY = "quickLauncherVersion";
    /**
     * 加速应用包名
     */
    public static final String QUICK_LAUNCHER_PACKAGE_KEY = "quickLauncherPackage";
    /**
     * 加速应用存储数据初始化时间
     */
    public static final String QUICK_APK_INIT_TIME_KEY = "quickApkInitTime";
    /**
     * 快启应用最大重试次数
     */
    public static final String QUICK_MAX_RETRY_COUNT_KEY = "quickMaxRetryCount";
    /**
     * 快启应用重试间隔时间
     */
    public static final String QUICK_RETRY_INTERVAL_TIME_KEY = "quickRetryIntervalTime";
    /**
     * apk扫描时间
     */
    public static final String APK_SCAN_TIME_KEY = "apkScanTime";
    /**
     * 黑白名单状态
     */
    public static final String BLACK_STATUS_KEY = "blackStatus";
    /**
     * Name passed by every Quick method; the generic methods reach this file only when given this
     * name.
     */
    private static final String QUICK_CONFIG_SP_NAME = "quick_config";
    /**
     * The quick config file, set by the first getPreferences call for QUICK_CONFIG_SP_NAME that
     * has a non-null context and never reset, so it stays in use as long as the class is loaded.
     */
    private static SharedPreferences cachedPreferences;

    /**
     * Only static members, so there is never an instance.
     */
    private SharedPrefsUtils() {
    }

    /**
     * 获取加速应用String类型数据
     *
     * @param context
     * @param key
     * @param defaultString
     * @return
     */
    public static String getQuickStringOrDefault(Context context, String key, String defaultString) {
        return getString(context, QUICK_CONFIG_SP_NAME, key, defaultString);
    }

    /**
     * 获取加速应用String类型数据
     *
     * @param context
     * @param key
     * @return
     */
    public static String getQuickString(Context context, String key) {
        // A missing key reads as "" here, but the result is null when no preferences could be
        // opened.
        return getString(context, QUICK_CONFIG_SP_NAME, key, "");
    }

    /**
     * 加速应用存储String类型数据
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putQuickString(Context context, String key, String value) {
        putString(context, QUICK_CONFIG_SP_NAME, key, value);
    }

    /**
     * 获取加速应用Int类型数据
     *
     * @param context
     * @param key
     * @return
     */
    public static int getQuickInt(Context context, String key) {
        return getInt(context, QUICK_CONFIG_SP_NAME, key, 0);
    }

    /**
     * 获取加速应用Long类型数据
     *
     * @param context
     * @param key
     * @return
     */
    public static long getQuickLong(Context context, String key) {
        return getLong(context, QUICK_CONFIG_SP_NAME, key, 0);
    }

    /**
     * 获取加速应用Long类型数据
     *
     * @param context
     * @param key
     * @param defaultLong
     * @return
     */
    public static long getQuickLongOrDefault(Context context, String key, long defaultLong) {
        return getLong(context, QUICK_CONFIG_SP_NAME, key, defaultLong);
    }

    /**
     * 加速应用存储Long类型数据
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putQuickLong(Context context, String key, long value) {
        putLong(context, QUICK_CONFIG_SP_NAME, key, value);
    }

    /**
     * 加速应用存储Float类型数据
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putQuickFloat(Context context, String key, float value) {
        putFloat(context, QUICK_CONFIG_SP_NAME, key, value);
    }

    /**
     * 加速应用存储Int类型数据
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putQuickInt(Context context, String key, int value) {
        putInt(context, QUICK_CONFIG_SP_NAME, key, value);
    }

    /**
     * 获取加速应用Int类型数据
     *
     * @param context
     * @param key
     * @param defaultInt
     * @return
     */
    public static int getQuickIntOrDefault(Context context, String key, int defaultInt) {
        return getInt(context, QUICK_CONFIG_SP_NAME, key, defaultInt);
    }

    /**
     * 获取加速应用Boolean类型数据
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean getQuickBoolean(Context context, String key) {
        return getBoolean(context, QUICK_CONFIG_SP_NAME, key, false);
    }

    /**
     * 获取加速应用Boolean类型数据
     *
     * @param context
     * @param key
     * @param defaultBoolean
     * @return
     */
    public static boolean getQuickBooleanOrDefault(Context context, String key, boolean defaultBoolean) {
        return getBoolean(context, QUICK_CONFIG_SP_NAME, key, defaultBoolean);
    }

    /**
     * 加速应用存储boolean类型数据
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putQuickBoolean(Context context, String key, boolean value) {
        putBoolean(context, QUICK_CONFIG_SP_NAME, key, value);
    }

    /**
     * 获取加速应用StringSet类型数据
     *
     * @param context
     * @param key
     * @return
     */
    public static Set<String> getQuickStringSet(Context context, String key) {
        // A new empty set is built on every call, so two callers never share one default instance
        // for a missing key.
        return getStringSet(context, QUICK_CONFIG_SP_NAME, key, new HashSet<String>());
    }

    /**
     * 获取加速应用StringSet类型数据
     *
     * @param context
     * @param key
     * @param defaultSet
     * @return
     */
    public static Set<String> getQuickStringSetOrDefault(Context context, String key, Set<String> defaultSet) {
        return getStringSet(context, QUICK_CONFIG_SP_NAME, key, defaultSet);
    }

    /**
     * 加速应用存储StringSet类型数据
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putQuickStringSet(Context context, String key, Set<String> value) {
        putStringSet(context, QUICK_CONFIG_SP_NAME, key, value);
    }

    /**
     * 获取加速应用Float类型数据
     *
     * @param context
     * @param key
     * @return
     */
    public static float getQuickFloat(Context context, String key) {
        return getFloat(context, QUICK_CONFIG_SP_NAME, key, 0);
    }

    /**
     * 获取加速应用Float类型数据
     *
     * @param context
     * @param key
     * @param defaultFloat
     * @return
     */
    public static float getQuickFloatOrDefault(Context context, String key, float defaultFloat) {
        return getFloat(context, QUICK_CONFIG_SP_NAME, key, defaultFloat);
    }

    /**
     * 移除加速应用存储的数据
     *
     * @param context
     * @param key
     */
    public static void removeQuick(Context context, String key) {
        remove(context, QUICK_CONFIG_SP_NAME, key);
    }

    /**
     * 清除加速应用数据
     *
     * @param context
     */
    public static void clearQuickConfig(Context context) {
        clearPreferences(context, QUICK_CONFIG_SP_NAME);
    }

    /**
     * 加速应用存储是否包含对应key
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean containsQuick(Context context, String key) {
        // Lets callers tell a stored 0, false or "" apart from a key that was never written, since
        // the plain Quick getters return those same values for a missing key.
        return contains(context, QUICK_CONFIG_SP_NAME, key);
    }

    /**
     * 获取SharedPreferences
     *
     * @param context
     * @return
     */
    private static SharedPreferences getPreferences(Context context, String preferenceName) {
        // 只缓存加速应用的 SharedPreferences，其他 preferenceName 各自打开对应文件
        if (!QUICK_CONFIG_SP_NAME.equals(preferenceName)) {
            return context != null ? context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE) : null;
        }
        if (cachedPreferences == null && context != null) {
            // Until a non-null context arrives this stays null. Every accessor then takes its
            // no-preferences path: writes are dropped and reads return the fallback values below.
            cachedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        }
        return cachedPreferences;
    }

    /**
     * 获取加速应用SharedPreferences
     *
     * @param context
     * @return
     */
    private static SharedPreferences getQuickPreferences(Context context) {
        return getPreferences(context, QUICK_CONFIG_SP_NAME);
    }

    /**
     * 清除SharedPreferences中的所有数据
     *
     * @param context
     */
    public static void clearPreferences(Context context, String preferenceName) {
        SharedPreferences sharedPreferences = getPreferences(context, preferenceName);
        if (sharedPreferences == null)
            return;
        // Empties the whole named file, not just the keys written through one helper, because
        // every helper given this name shares it.
        sharedPreferences.edit().clear().apply();
    }

    /**
     * SharedPreferences 是否存在对应key
     *
     * @param context
     * @param preferenceName
     * @param key
     * @return
     */
    public static boolean contains(Context context, String preferenceName, String key) {
        SharedPreferences sharedPreferences = getPreferences(context, preferenceName);
        if (sharedPreferences != null && sharedPreferences.contains(key)) {
            return true;
        }
        return false;
    }

    /**
     * 存储数据
     *
     * @param context
     * @param key
     * @param value
     * @param preferenceName
     */
    public static void putString(Context context, String preferenceName, String key, String value) {
        SharedPreferences sharedPreferences = getPreferences(context, preferenceName);
        if (sharedPreferences == null)
            return;
        // Like every put and clear method here, apply() makes the change visible to readers at
        // once and writes to disk in the background, reporting no failure to the caller.
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * 获取数据
     *
     * @param context
     * @param preferenceName
     * @param key
     * @param defaultString
     */
    public static String getString(Context context, String preferenceName, String key, String defaultString) {
        SharedPreferences sharedPreferences = getPreferences(context, preferenceName);
        if (sharedPreferences == null)
            return null;
        return sharedPreferences.getString(key, defaultString);
    }

    /**
     * 存储数据
     *
     * @param context
     * @param preferenceName
     * @param key
     * @param value
     */
    public static void putInt(Context context, String preferenceName, String key, int value) {
        SharedPreferences sharedPreferences = getPreferences(context, preferenceName);
        if (sharedPreferences == null)
            return;
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * 获取数据
     *
     * @param context
     * @param preferenceName
     * @param key
     * @param defaultInt
     */
    public static int getInt(Context context, String preferenceName, String key, int defaultInt) {
        SharedPreferences sharedPreferences = getPreferences(context, preferenceName);
        // With no preferences this returns 0, not defaultInt. getLong and getFloat also return 0,
        // getBoolean returns false, and getString and getStringSet return null in the same case.
        if (sharedPreferences == null)
            return 0;
        // SharedPreferences throws ClassCastException if the key holds a value of another type,
        // for example a long stored with putLong. The typed getters below behave the same way.
        return sharedPreferences.getInt(key, defaultInt);
    }

    /**
     * 存储数据
     *
     * @param context
     * @param preferenceName
     * @param key
     * @param value
     */
    public static void putLong(Context context, String preferenceName, String key, long value) {
        SharedPreferences sharedPreferences = getPreferences(context, preferenceName);
        if (sharedPreferences == null)
            return;
        sharedPreferences.edit().putLong(key, value).apply();
    }

    /**
     * 获取数据
     *
     * @param context
     * @param preferenceName
     * @param key
     * @param defaultLong
     */
    public static long getLong(Context context, String preferenceName, String key, long defaultLong) {
        SharedPreferences sharedPreferences = getPreferences(context, preferenceName);
        if (sharedPreferences == null)
            return 0;
        return sharedPreferences.getLong(key, defaultLong);
    }

    /**
     * 存储数据
     *
     * @param context
     * @param preferenceName
     * @param key
     * @param value
     */
    public static void putFloat(Context context, String preferenceName, String key, float value) {
        SharedPreferences sharedPreferences = getPreferences(context, preferenceName);
        if (sharedPreferences == null)
            return;
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    /**
     * 获取数据
     *
     * @param context
     * @param preferenceName
     * @param key
     * @param defaultFloat
     */
    public static float getFloat(Context context, String preferenceName, String key, float defaultFloat) {
        SharedPreferences sharedPreferences = getPreferences(context, preferenceName);
        if (sharedPreferences == null)
            return 0;
        return sharedPreferences.getFloat(key, defaultFloat);
    }

    /**
     * 存储数据
     *
     * @param context
     * @param preferenceName
     * @param key
     * @param value
     */
    public static void putBoolean(Context context, String preferenceName, String key, boolean value) {
        SharedPreferences sharedPreferences = getPreferences(context, preferenceName);
        if (sharedPreferences == null)
            return;
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * 获取数据
     *
     * @param context
     * @param preferenceName
     * @param key
     * @param defaultBoolean
     */
    public static boolean getBoolean(Context context, String preferenceName, String key, boolean defaultBoolean) {
        SharedPreferences sharedPreferences = getPreferences(context, preferenceName);
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(key, defaultBoolean);
        }
        return false;
    }

    /**
     * 存储集合数据
     *
     * @param context
     * @param preferenceName
     * @param key
     * @param set
     */
    public static void putStringSet(Context context, String preferenceName, String key, Set<String> set) {
        SharedPreferences sharedPreferences = getPreferences(context, preferenceName);
        if (sharedPreferences == null)
            return;
        sharedPreferences.edit().putStringSet(key, set).apply();
    }

    /**
     * 获取集合数据
     *
     * @param context
     * @param preferenceName
     * @param key
     * @param defaultSet
     */
    public static Set<String> getStringSet(Context context, String preferenceName, String key, Set<String> defaultSet) {
        SharedPreferences sharedPreferences = getPreferences(context, preferenceName);
        if (sharedPreferences == null)
            return null;
        // Callers should copy the returned set before changing it, because SharedPreferences does
        // not allow edits to the instance it hands back.
        return sharedPreferences.getStringSet(key, defaultSet);
    }

    /**
     * 移除存储的数据
     *
     * @param context
     * @param key
     */
    public static void remove(Context context, String preferenceName, String key) {
        SharedPreferences sharedPreferences = getPreferences(context, preferenceName);
        if (sharedPreferences == null)
            return;
        // Removing a key that is not stored leaves the file unchanged.
        sharedPreferences.edit().remove(key).apply();
    }
}
