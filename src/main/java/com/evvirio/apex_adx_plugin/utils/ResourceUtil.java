/*
 * Reads display metrics through ApexAdxApp's context on every call, so each result follows the
 * current configuration, and every method needs ApexAdxApp to hold a context first.
 */
package com.evvirio.apex_adx_plugin.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.evvirio.apex_adx_plugin.ApexAdxApp;

/**
 * Screen sizes in pixels, from the context that ApexAdxApp holds (set by "setup").
 */
public class ResourceUtil {
    /**
     * Created eagerly when the class loads; the constructor is private, so Instance() always
     * returns this object.
     */
    private static final ResourceUtil mInstance = new ResourceUtil();

    private ResourceUtil() {
    }

    public static ResourceUtil Instance() {
        return mInstance;
    }

    private Resources resources() {
        return ApexAdxApp.getInstance().getContext().getResources();
    }

    public int getWidth() {
        return resources().getDisplayMetrics().widthPixels;
    }

    public int getHeight() {
        return resources().getDisplayMetrics().heightPixels;
    }

    /** 0 when the system defines no status bar height. */
    public int getStatusBarHeight() {
        int id = resources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources().getDimensionPixelSize(id) : 0;
    }

    public int dip2Px(int dp) {
        DisplayMetrics metrics = resources().getDisplayMetrics();
        // Adds 0.5 before truncating so the result is rounded: 10dp at a density of 2.625 gives
        // (int) (26.25 + 0.5) = 26px.
        return (int) (dp * metrics.density + 0.5f);
    }
}
