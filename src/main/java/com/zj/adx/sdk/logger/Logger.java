/*
 * Static facade that forwards every call to the shared sink. The sink starts as a disabled
 * SimpleLogger tagged with the Logger class name. Each method prefixes the message with
 * defaultTag() and does nothing when sink is null. Callers can therefore replace sink, or null it
 * to silence all logging. isEnabled reports false when there is no sink.
 */
package com.zj.adx.sdk.logger;

/**
 * Logger类 提供静态日志方法，使用默认的 SimpleLogger 进行日志输出，默认不启用日志输出。请调用enable打开日志输出。
 */
public class Logger {
    
    /**
     * 静态日志输出，不会自动添加exception信息
     */
    public static LogSink sink;
    
    static {
        // Gives the default sink its own tag, used whenever a call passes no tag.
        sink = new SimpleLogger();
        sink.setTag(Logger.class);
    }
    
    /**
     * Untagged calls let the sink choose its tag.
     */
    public static void debug(String log) {
        if (sink != null) {
            sink.debug(defaultTag() + log);
        }
    }
    
    /**
     * The extras are handed to the sink, which decides how to print them.
     */
    public static void verbose(String tag, String log, Object... extra) {
        if (sink != null) {
            sink.verbose(tag, defaultTag() + log, extra);
        }
    }
    
    public static void info(String log) {
        if (sink != null) {
            sink.info(defaultTag() + log);
        }
    }
    
    public static void verbose(String log) {
        if (sink != null) {
            sink.verbose(defaultTag() + log);
        }
    }
    
    public static void warn(String log) {
        if (sink != null) {
            sink.warn(defaultTag() + log);
        }
    }
    
    /**
     * Reports the sink's own flag, so a newly assigned sink must be enabled separately.
     */
    public static boolean isEnabled() {
        if (sink != null) {
            return sink.isEnabled();
        }
        return false;
    }
    
    /**
     * Returns an empty prefix, so every message reaches the sink exactly as given.
     */
    public static String defaultTag() {
        return "";
    }
    
    /**
     * The default sink prints nothing until this is called.
     */
    public static void enable() {
        if (sink != null) {
            sink.enable();
        }
    }

    /**
     * A call with exactly a tag and a message selects this overload rather than the varargs one,
     * because Java prefers fixed arity.
     */
    public static void verbose(String tag, String log) {
        if (sink != null) {
            sink.verbose(tag, defaultTag() + log);
        }
    }

    public static void warn(String tag, String log) {
        if (sink != null) {
            sink.warn(tag, defaultTag() + log);
        }
    }

    /**
     * A Throwable argument picks this overload over any varargs one, so the sink prints a stack
     * trace instead of an extra.
     */
    public static void warn(String tag, String log, Throwable e) {
        if (sink != null) {
            sink.warn(tag, defaultTag() + log, e);
        }
    }

    public static void debug(String tag, String log) {
        if (sink != null) {
            sink.debug(tag, defaultTag() + log);
        }
    }

    public static void error(String log) {
        if (sink != null) {
            sink.error(defaultTag() + log);
        }
    }

    public static void debug(String tag, String log, Object... extra) {
        if (sink != null) {
            sink.debug(tag, defaultTag() + log, extra);
        }
    }

    public static void error(String tag, String log) {
        if (sink != null) {
            sink.error(tag, defaultTag() + log);
        }
    }

    /**
     * Passes an empty message without the defaultTag prefix.
     */
    public static void error(String tag, Throwable e) {
        if (sink != null) {
            sink.error(tag, "", e);
        }
    }

    public static void error(String tag, String log, Throwable t) {
        if (sink != null) {
            sink.error(tag, defaultTag() + log, t);
        }
    }

    public static void info(String tag, String log) {
        if (sink != null) {
            sink.info(tag, defaultTag() + log);
        }
    }
    
    /**
     * 日志输出接口，默认由 SimpleLogger 实现
     */
    public interface LogSink {
        
        /**
         * Interface fields are implicitly public static final. SimpleLogger falls back to this
         * value when neither the call nor setTag supplied a tag.
         */
        static String DEFAULT_TAG = "Logger";
        
        void verbose(String tag, String log, Object... extra);
        
        void debug(String tag, String log, Object... extra);
        
        void debug(String tag, String log);
        
        void debug(String tag, String log, Throwable throwable);
        
        void debug(String log);
        
        void warn(String log);
        
        void warn(String tag, String log);
        
        void warn(String tag, String log, Object... extra);
        
        void warn(String tag, String log, Throwable throwable);
        
        void error(String log);
        
        void error(String tag, String log);
        
        void error(String tag, String log, Throwable throwable);
        
        void error(String tag, String log, Object... extra);
        
        void enable();
        
        boolean isEnabled();
        
        void info(String log);
        
        void info(String tag, String log);
        
        void verbose(String log);
        
        void verbose(String tag, String log);
        
        /**
         * Takes the class whose simple name becomes the sink's fallback tag.
         */
        void setTag(Class clazz);
    }
}
