/*
 * Formats and compares times given as "yyyy-MM-dd HH:mm:ss" strings. Each string goes through
 * parseDateTime, which returns null on failure, and the format methods then return "", so a bad
 * value shows as blank text. isToday and isThisYear compare formatted day or year strings.
 * isFeedbackAvailable decides whether the feedback feature is offered.
 */
package com.renvozo.feedback.feedback.util;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.pushagent.helper.OnOffSwitchHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {

    private static final String TAG = TimeFormatter.class.getName();

    /**
     * 将字符串显示为HH:mm格式
     * 
     * @param time
     *            时间格式为：yyyy-MM-dd HH:mm:ss
     */
    public static String formatTime(String time) {
        // A new SimpleDateFormat is created per call, using the default locale and time zone;
        // SimpleDateFormat instances are not thread-safe, so sharing one across threads would need
        // locking.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        Date date = parseDateTime(time);
        if (date == null)
            return "";
        else
            return timeFormat.format(date);
    }
    
    /**
     * 将字符串显示为MM-dd HH:mm格式
     * @param time 时间格式为：yyyy-MM-dd HH:mm:ss
     */
    public static String formatMonthDayTime(String time){
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        Date date = parseDateTime(time);
        if (date == null)
            return "";
        else
            return dateFormat.format(date);
    }

    /**
     * 将字符串显示为yyyy-MM-dd HH:mm格式
     * 
     * @param time
     *            时间格式为：yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(String time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = parseDateTime(time);
        if (date == null)
            return "";
        else
            return dateFormat.format(date);
    }
    
    /**
     * 将日期显示为yyyy-MM-dd格式
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
    
    /**
     * 将日期显示为yyyy格式
     */
    public static String formatYear(Date date) {
        return new SimpleDateFormat("yyyy").format(date);
    }

    /**
     * 解析yyyy-MM-dd HH:mm:ss格式的时间，失败时返回null
     */
    public static Date parseDateTime(String time) {
        // Parsing is lenient and ignores any text after the seconds field, so out-of-range fields
        // roll over instead of failing; a null or unparsable string is caught and yields null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(time);
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
        return date;
    }

    /**
     * 时间是否为今天
     */
    public static boolean isToday(String time) {
        boolean isToday = false;

        try {
            Date date = parseDateTime(time);

            // Comparing the yyyy-MM-dd text of both dates matches any two times on the same
            // calendar day in the default time zone, for example 00:05 and 23:59 of one day.
            if (date != null) {

                // 今天的日期
                String todayDate = formatDate(new Date());

                // 日期比较
                if (formatDate(date).equals(todayDate)) {
                    isToday = true;
                    Debug.verbose(TAG, ">>>time=" + time + "  isToday");
                }
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
        return isToday;
    }

    /**
     * 时间是否在今年
     */
    public static boolean isThisYear(String time) {
        boolean isThisYear = false;

        try {
            Date date = parseDateTime(time);

            // Only the four-digit year text is compared, so any two times in the same calendar
            // year match.
            if (date != null) {

                // 今年的年份
                String todayDate = formatYear(new Date());

                // 年份比较
                if (formatYear(date).equals(todayDate)) {
                    isThisYear = true;
                    Debug.verbose(TAG, ">>>time=" + time + "  is this year");
                }
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }

        return isThisYear;
    }
    
    /**
     * 是否开放意见反馈功能
     */
    public static boolean isFeedbackAvailable() {
        int lang = AppConfig.getInstance().getAppLanguage(BaseApplication.getApplication(), true);
        // Requires the app language value to be 1, the Meiyin switch to be on, and a build outside
        // the Google channel; if any one of these fails, the method returns false.
        return lang == 1 && OnOffSwitchHelper.isMeiyinOpen() && !AppConfig.isGoogleChannel();
    }
}
