/*
 * Holds a global enabled flag and the bridge's language name, next to two logging entry points
 * with empty bodies.
 */
package com.zj.adx.sdk.jsbridge;

public class JsBridgeLog {
    public static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        JsBridgeLog.enabled = enabled;
    }

    // No-op.
    public static void logMessage(String tag, String message) {
    }

    // No-op.
    public static void logInfo(String message) {
    }

    public static final String LANGUAGE_NAME = "JavaScript";
}
