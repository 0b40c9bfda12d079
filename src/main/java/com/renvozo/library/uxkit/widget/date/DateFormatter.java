/*
 * Formats a millisecond duration as clock-style text.
 */
package com.renvozo.library.uxkit.widget.date;

import java.util.Locale;

/**
 * 时长文字
 */
public class DateFormatter {

    /**
     * 毫秒时长格式化为 m:ss，满一小时为 h:mm:ss
     */
    public static String formatDuration(long millis) {
        // Sub-second remainders are dropped and negatives become 0; for example, 3725000ms gives
        // 1:02:05 and 59999ms gives 0:59.
        long seconds = Math.max(0, millis / 1000);
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }
}
