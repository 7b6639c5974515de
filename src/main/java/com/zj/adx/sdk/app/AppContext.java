/*
 * Holds one static Context that all SDK classes share.
 */
package com.zj.adx.sdk.app;

import android.content.Context;

/**
 * The application context the SDK classes read.
 */
public class AppContext {

    /**
     * Null until assigned; nothing here sets it.
     */
    public static Context context;
}
