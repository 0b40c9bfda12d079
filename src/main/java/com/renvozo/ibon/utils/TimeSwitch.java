package com.renvozo.ibon.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式转换.
 */
public class TimeSwitch {

    /** A time in milliseconds as yyyyMMdd_HHmmss, for file names. */
    public static String toDate(long time) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
    }
}
