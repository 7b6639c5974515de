/*
 * Reads and writes one string at a time in a private preferences file.
 */
package com.zj.adx.sdk.image;

import android.content.Context;

/**
 * String values in the SharedPreferences file named by the caller.
 */
public class PrefsUtils {

    /**
     * A missing key gives null.
     */
    public static String getString(Context context, String prefsName, String key) {
        // MODE_PRIVATE keeps the file readable by this app only.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putString(Context context, String prefsName, String key, String value) {
        // apply changes the in-memory values at once and writes them to disk in the background; a
        // null value removes the key.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
