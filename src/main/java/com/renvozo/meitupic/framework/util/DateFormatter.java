/*
 * Formats a millisecond timestamp as yyyyMMddHHmmss in the default time zone, using a new
 * formatter on each call.
 */
package com.renvozo.meitupic.framework.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 生成图片名称用时间戳的工具
 */
public class DateFormatter {
    public static String formatTimestamp(long timestamp) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(timestamp));
    }
}
