/*
 * LogSink that writes lines to System.out, routing every level through one synchronized print.
 * Nothing is printed until enable(); before that, every call returns at once. Each line reads
 * "[time] [LEVEL] [tag] message", with extras after " | Extra: ".
 */
package com.zj.adx.sdk.logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SimpleLogger implements Logger.LogSink {
    
    /**
     * Starts false. This class has no way to switch it back off once enabled.
     */
    private boolean enabled = false;
    
    /**
     * Empty until setTag is called. An empty tag falls back to DEFAULT_TAG.
     */
    private String tag = "";
    
    /**
     * Millisecond timestamps, formatted for the default locale. Not thread-safe, so it is used
     * only inside the synchronized print.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    
    public SimpleLogger() {
    }
    
    /**
     * Holds this logger's lock for the whole entry, so two calls on the same instance cannot
     * interleave their lines and stack traces.
     */
    private synchronized void print(String level, String tag, String message, Throwable throwable,
                                    Object... extra) {
        if (!enabled) {
            return;
        }
        String timeNow = dateFormat.format(new Date());
        String innerTag = tag;
        // Only a null call tag falls back. An empty call tag prints as "[]".
        if (innerTag == null) {
            innerTag = (this.tag.isEmpty() ? Logger.LogSink.DEFAULT_TAG : this.tag);
        }
        StringBuilder output = new StringBuilder();
        output.append("[").append(timeNow).append("] ")
                .append("[").append(level).append("] ")
                .append("[").append(innerTag).append("] ")
                .append(message);
        // Example: extras {1, "a"} append " | Extra: 1, a", and a null extra prints as "null".
        // Overloads called without extras pass an empty array, which adds nothing.
        if (extra != null && extra.length > 0) {
            output.append(" | Extra: ");
            for (int i = 0; i < extra.length; i++) {
                if (i > 0) {
                    output.append(", ");
                }
                output.append(extra[i]);
            }
        }
        System.out.println(output.toString());
        // A throwable adds a second header line ending in "Exception: ", then its stack trace.
        if (throwable != null) {
            String line = "[" + timeNow + "] " +
                    "[" + level + "] " +
                    "[" + innerTag + "] " +
                    "Exception: ";
            System.out.println(line);
            throwable.printStackTrace(System.out);
        }
    }
    
    @Override
    public void debug(String tag, String log, Throwable e) {
        // Throwable overloads pass no extras, so only the stack trace follows the message.
        print("DEBUG", tag, log, e);
    }
    
    @Override
    public void verbose(String log) {
        print("VERBOSE", null, log, null);
    }
    
    @Override
    public void debug(String log) {
        print("DEBUG", null, log, null);
    }
    
    @Override
    public void warn(String tag, String log) {
        print("WARN", tag, log, null);
    }
    
    @Override
    public void debug(String tag, String log) {
        print("DEBUG", tag, log, null);
    }
    
    @Override
    public boolean isEnabled() {
        return enabled;
    }
    
    @Override
    public void verbose(String tag, String log) {
        print("VERBOSE", tag, log, null);
    }
    
    @Override
    public void verbose(String tag, String log, Object... extra) {
        // Forwards the caller's array unchanged to print.
        print("VERBOSE", tag, log, null, extra);
    }
    
    @Override
    public void warn(String log) {
        print("WARN", null, log, null);
    }
    
    @Override
    public void warn(String tag, String log, Object... extra) {
        print("WARN", tag, log, null, extra);
    }
    
    @Override
    public void error(String tag, String log, Throwable e) {
        print("ERROR", tag, log, e);
    }
    
    @Override
    public void error(String log) {
        print("ERROR", null, log, null);
    }
    
    @Override
    public void error(String tag, String log) {
        print("ERROR", tag, log, null);
    }
    
    @Override
    public void error(String tag, String log, Object... extra) {
        print("ERROR", tag, log, null, extra);
    }
    
    @Override
    public void setTag(Class clazz) {
        // Example: Logger.class gives "Logger". A null class throws NullPointerException.
        this.tag = clazz.getSimpleName();
    }
    
    @Override
    public void enable() {
        // Affects only this instance; other sinks keep their own flag.
        enabled = true;
    }
    
    @Override
    public void info(String log) {
        print("INFO", null, log, null);
    }
    
    @Override
    public void info(String tag, String log) {
        print("INFO", tag, log, null);
    }
    
    @Override
    public void debug(String tag, String log, Object... extra) {
        // A two-argument call resolves to debug(String, String), not this varargs form.
        print("DEBUG", tag, log, null, extra);
    }
    
    @Override
    public void warn(String tag, String log, Throwable e) {
        print("WARN", tag, log, e);
    }
}
