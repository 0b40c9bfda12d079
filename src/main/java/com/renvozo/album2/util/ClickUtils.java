/*
 * Reports whether a call came within 500 ms of the previous one; every call, fast or not, resets
 * the reference time.
 */
package com.renvozo.album2.util;

/**
 * 防止快速重复点击
 */
public class ClickUtils {

    private static final long MIN_INTERVAL = 500L;
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fastClick = now - lastClickTime < MIN_INTERVAL;
        lastClickTime = now;
        return fastClick;
    }
}
