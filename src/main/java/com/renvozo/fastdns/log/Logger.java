/*
 * Static logging front end that filters by a shared minimum priority, prefixes each message with
 * the calling class and method, and formats the text with either MessageFormat or String.format.
 * The level-specific helpers all funnel into logWithThrowable. That method builds the line once
 * and hands it either to the registered LogListener or to android.util.Log under the tag
 * "fastdns". The level and listener are process-wide, so setting either affects every caller.
 */
package com.renvozo.fastdns.log;

import android.text.TextUtils;
import android.util.Log;

import java.text.MessageFormat;

public class Logger {

    /**
     * Minimum priority that is emitted. It defaults to Log.INFO, so debug calls are dropped until
     * setLevel lowers it to Log.DEBUG or below.
     */
    private static volatile int level = Log.INFO;
    private static LogListener listener = null;

    /**
     * 设置日志监听器
     */
    public static void setListener(LogListener l) {
        listener = l;
    }

    /**
     * 获取方法调用者的方法名
     */
    private static String callerName(int offset) {
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        // Skips the frames of the stack walk and the logger's own wrapper methods to land on the
        // external caller. If the stack is shorter than the index, an empty name is returned.
        int index = offset + 5;

        String name = "";
        if (traceElements != null && traceElements.length > index) {
            StackTraceElement caller = traceElements[index];
            name = caller.getClassName() + "#" + caller.getMethodName();
        }
        return name;
    }

    /**
     * 设置日志级别
     *
     * @param lv 日志级别
     */
    public static void setLevel(int lv) {
        level = lv;
    }

    public static void debug(String format, Object... args) {
        Logger.log(Log.DEBUG, format, args);
    }

    public static void debug(Object content) {
        Logger.log(Log.DEBUG, String.valueOf(content));
    }

    public static void info(String format, Object... args) {
        Logger.log(Log.INFO, format, args);
    }

    public static void info(Object content) {
        Logger.log(Log.INFO, String.valueOf(content));
    }

    public static void warn(String format, Object... args) {
        Logger.log(Log.WARN, format, args);
    }

    public static void warn(Object content) {
        Logger.log(Log.WARN, String.valueOf(content));
    }


    public static void error(String format, Object... args) {
        Logger.log(Log.ERROR, format, args);
    }

    public static void error(Object content) {
        Logger.log(Log.ERROR, String.valueOf(content));
    }

    public static void error(Throwable throwable, String format, Object... args) {
        Logger.logWithThrowable(Log.ERROR, throwable, format, args);
    }

    public static void log(int level, String format, Object... args) {
        logWithThrowable(level, null, format, args);
    }

    /**
     * 输出日志
     *
     * @param level     日志级别值，分别是{@link Log#DEBUG}、{@link Log#INFO}...
     * @param throwable 异常对象
     * @param format    日志格式字符串
     * @param args      格式字符串所匹配的参数值
     */
    public static void logWithThrowable(int level, Throwable throwable, String format, Object... args) {
        // Priorities are compared numerically, so with level INFO (4) a DEBUG (3) message returns
        // here before any stack walk or formatting.
        if (level < Logger.level) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // 添加调用者方法名链
        builder.append("[").append(callerName(1)).append("]").append(" ");
        if (args == null || args.length <= 0) {
            builder.append(format);
        } else {
            // A format with no percent sign is treated as a MessageFormat pattern, so "host {0}"
            // with "a.com" gives "host a.com". Otherwise String.format applies, so "host %s" gives
            // the same text.
            if (TextUtils.isEmpty(format) || !format.contains("%")) {
                builder.append(MessageFormat.format(format, args));
            } else {
                builder.append(String.format(format, args));
            }
        }

        if (throwable != null) {
            builder.append("\n");
            builder.append(Log.getStackTraceString(throwable));
        }

        // A registered listener replaces logcat output entirely; the two are never both written.
        if (listener != null) {
            listener.onLog(level, "fastdns", builder.toString());
        } else {
            Log.println(level, "fastdns", builder.toString());
        }
    }
}
