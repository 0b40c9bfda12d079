/*
 * Builds zero-padded month-day text with a caller-chosen separator.
 */
package com.renvozo.library.uxkit.widget.date;

import java.util.Locale;

/**
 * 日期文字
 */
public class DateTextUtils {

    /**
     * 两位数的月与日，例如 (3, 7, "-") 得 "03-07"
     */
    public static String formatDate(int month, int day, String separator) {
        // Locale.US keeps ASCII digits whatever the device locale; values above 99 are printed in
        // full.
        return String.format(Locale.US, "%02d%s%02d", month, separator, day);
    }
}
