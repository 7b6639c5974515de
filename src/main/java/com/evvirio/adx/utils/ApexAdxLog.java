/*
 * Sends SDK messages to Android's log under one tag, gating only the debug level.
 */
package com.evvirio.adx.utils;

import android.util.Log;

import com.evvirio.adx.core.ApexAdxManger;

/**
 * SDK log: debug lines only while ApexAdxManger's debug flag is on, errors always.
 */
public class ApexAdxLog {
    private static final String TAG = "ApexAdxLog";

    public static void d(String msg) {
        // The flag is checked on each call, so turning debug on affects the next line logged.
        if (ApexAdxManger.getInstance().debug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
