package com.velrilio.sdk.common.logger;

import android.util.Log;

import java.util.function.Supplier;

/**
 * Stand-in for the mediation ad SDK's log factory: messages come as suppliers and are written to
 * android.util.Log.
 */
public final class LogFactory {

    private static final Logger LOGGER = new Logger("mediation");
    private static final Logger DEBUGGER = new Logger("mediation-debug");

    private LogFactory() {
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public static Logger getDebugger() {
        return DEBUGGER;
    }

    public static final class Logger {

        private final String name;

        private Logger(String name) {
            this.name = name;
        }

        public void i(String tag, Supplier<String> message) {
            Log.i(tag, message.get());
        }

        public void d(String tag, Supplier<String> message) {
            Log.d(tag, message.get());
        }

        public void e(Supplier<String> message) {
            Log.e(name, message.get());
        }
    }
}
