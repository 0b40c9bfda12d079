/*
 * Tells whether a tap came within a given interval of the previous check, using two independent
 * timestamps: one shared by both isRepeatedClick methods, with a 500 ms default, and one for
 * isRepeatedClickSecondary. All three methods are synchronized on the class.
 */
package com.renvozo.library.uxkit.util.throttle;

/**
 * Description:连点节流.
 */

public class ClickThrottle {
    /**
     * Description:主监听器上次检查时间.
     */
    private static long lastCheckTime = 0;
    /**
     * Description:次级监听器上次检查时间.
     */
    private static long lastCheckTimeSecondary = 0;

    /**
     * Description:节流方法一.
     */
    public synchronized static boolean isRepeatedClick() {
        return isRepeatedClick(500);
    }

    /**
     * Description:节流方法二.
     */
    public synchronized static boolean isRepeatedClick(int intervalMillis) {
        long currentTime = System.currentTimeMillis();
        boolean result;
        if (currentTime >= lastCheckTime
                && currentTime - lastCheckTime < intervalMillis) {
            result = true;
        } else {
            result = false;
        }
        // Updated on every call, repeats included; with 500 ms, calls at 1000, 1400 and 1800 give
        // false, true, true, and a clock moved backwards gives false.
        lastCheckTime = currentTime;
        return result;
    }

    /**
     * Description:节流方法三.
     */
    public synchronized static boolean isRepeatedClickSecondary(int intervalMillis) {
        long currentTime = System.currentTimeMillis();
        boolean result;
        if (currentTime >= lastCheckTimeSecondary
                && currentTime - lastCheckTimeSecondary < intervalMillis) {
            result = true;
        } else {
            result = false;
        }
        lastCheckTimeSecondary = currentTime;
        return result;
    }
}
