/*
 * Two static log calls under one fixed tag that differ only in level.
 */
package com.zj.adlib;

import android.util.Log;

/**
 * Logs a failure message before its caller throws or returns; it never throws itself.
 */
public final class Logger2 {

    private static final String TAG = "Logger2";

    private Logger2() {
    }

    /**
     * Written at error level under the tag "Logger2".
     */
    public static void error(String message) {
        Log.e(TAG, message);
    }

    /**
     * Written at warning level, not info or debug.
     */
    public static void log(String message) {
        Log.w(TAG, message);
    }
}
