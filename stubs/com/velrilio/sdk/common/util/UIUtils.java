package com.velrilio.sdk.common.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/** Stand-in for the mediation ad SDK's screen helper. */
public final class UIUtils {

    private UIUtils() {
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The full screen width in px, system bars included. */
    public static int getRealWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    public static int getRealHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
