/*
 * Converts dp to pixels using the density from the given context's display metrics.
 */
package com.zj.ads.common.utils;

import android.content.Context;

/**
 * Has only static members; the private constructor stops anyone from creating an instance.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /**
     * dp to px, rounded: 6dp at a density of 2.75 gives (int) (16.5 + 0.5) = 17px.
     */
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5F);
    }
}
