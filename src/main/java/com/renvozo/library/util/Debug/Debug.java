/*
 * Writes log messages to logcat through one private println. That method turns a Throwable into
 * its stack trace and any other object into text with String.valueOf. Every public method is a
 * thin alias that only fixes the level and the tag: the verbose, debug, info, warn and error
 * groups each call println with their Log priority, and the forms without a tag use the class tag.
 */
package com.renvozo.library.util.Debug;

import android.util.Log;

/**
 * 日志输出: 消息或异常按级别写入 logcat.
 */
public class Debug {

    private static final String TAG = "Debug";

    private static void println(int priority, String tag, Object msg) {
        // A null msg becomes the text null. Log.getStackTraceString gives an empty string when the
        // throwable's cause chain contains an UnknownHostException, so such errors log as a blank
        // entry.
        String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        // text is never null here, as String.valueOf and getStackTraceString both return a string,
        // which Log.println requires.
        Log.println(priority, tag == null ? TAG : tag, text);
    }

    // verbose
    public static void verbose(Object msg) { println(Log.VERBOSE, TAG, msg); }
    public static void verbose(String tag, Object msg) { println(Log.VERBOSE, tag, msg); }
    /**
     * trace logs at VERBOSE, not DEBUG, and takes the same arguments as the tagged form of
     * verbose.
     */
    public static void trace(String tag, Object msg) { println(Log.VERBOSE, tag, msg); }

    // debug
    public static void log(Object msg) { println(Log.DEBUG, TAG, msg); }
    public static void log(String tag, Object msg) { println(Log.DEBUG, tag, msg); }
    public static void d(Object msg) { println(Log.DEBUG, TAG, msg); }
    public static void d(String tag, Object msg) { println(Log.DEBUG, tag, msg); }
    public static void debug(Object msg) { println(Log.DEBUG, TAG, msg); }
    public static void debug(String tag, Object msg) { println(Log.DEBUG, tag, msg); }
    public static void logDebug(Object msg) { println(Log.DEBUG, TAG, msg); }
    public static void logDebug(String tag, Object msg) { println(Log.DEBUG, tag, msg); }
    public static void logMessage(Object msg) { println(Log.DEBUG, TAG, msg); }
    public static void logMessage(String tag, Object msg) { println(Log.DEBUG, tag, msg); }
    public static void logWithTag(String tag, Object msg) { println(Log.DEBUG, tag, msg); }
    /**
     * print also logs at DEBUG and always takes a tag.
     */
    public static void print(String tag, Object msg) { println(Log.DEBUG, tag, msg); }

    // info
    public static void info(Object msg) { println(Log.INFO, TAG, msg); }
    public static void info(String tag, Object msg) { println(Log.INFO, tag, msg); }
    public static void i(String tag, Object msg) { println(Log.INFO, tag, msg); }
    public static void logInfo(String tag, Object msg) { println(Log.INFO, tag, msg); }

    // warn
    public static void warn(Object msg) { println(Log.WARN, TAG, msg); }
    public static void warn(String tag, Object msg) { println(Log.WARN, tag, msg); }
    public static void w(Object msg) { println(Log.WARN, TAG, msg); }
    public static void w(String tag, Object msg) { println(Log.WARN, tag, msg); }
    public static void logWarn(String tag, Object msg) { println(Log.WARN, tag, msg); }
    public static void logWarning(Object msg) { println(Log.WARN, TAG, msg); }

    // error
    public static void error(Object msg) { println(Log.ERROR, TAG, msg); }
    public static void error(String tag, Object msg) { println(Log.ERROR, tag, msg); }
    /**
     * Joins msg and the stack trace with a newline into one entry. A null t adds an empty trace,
     * so only msg and the newline are written.
     */
    public static void error(String tag, String msg, Throwable t) { println(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(t)); }
    public static void e(Object msg) { println(Log.ERROR, TAG, msg); }
    public static void e(String tag, Object msg) { println(Log.ERROR, tag, msg); }
    public static void logError(Object msg) { println(Log.ERROR, TAG, msg); }
    public static void logError(String tag, Object msg) { println(Log.ERROR, tag, msg); }
    /**
     * The Throwable forms below pass the throwable itself to println, so only its stack trace is
     * logged, with no extra message.
     */
    public static void logException(Throwable t) { println(Log.ERROR, TAG, t); }
    public static void logException(String tag, Throwable t) { println(Log.ERROR, tag, t); }
    public static void logThrowable(Throwable t) { println(Log.ERROR, TAG, t); }
    public static void logThrowable(String tag, Throwable t) { println(Log.ERROR, tag, t); }
    public static void printException(Throwable t) { println(Log.ERROR, TAG, t); }
    public static void printThrowable(Throwable t) { println(Log.ERROR, TAG, t); }
    public static void printStackTrace(Throwable t) { println(Log.ERROR, TAG, t); }
}
