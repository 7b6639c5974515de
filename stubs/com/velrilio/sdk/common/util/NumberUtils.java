package com.velrilio.sdk.common.util;

/** Stand-in for the mediation ad SDK's number helper. */
public final class NumberUtils {

    private NumberUtils() {
    }

    /** A number gives its int value, anything else its text parsed; bad text throws. */
    public static int parseInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.parseInt(String.valueOf(value).trim());
    }
}
