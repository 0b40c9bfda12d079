/*
 * Keeps one process-wide last-call time that every caller shares, whatever interval each one
 * passes.
 */
package com.renvozo.pushagent.util;

import android.os.SystemClock;

/**
 * 频率限制：距上次调用不足 intervalMillis 时视为过于频繁
 */
public class FrequencyLimiter {
    private static long lastTime;

    public static synchronized boolean isTooFrequent(long intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        // The first call is never too frequent. With a 1000 ms interval, a call 500 ms after the
        // previous one returns true, and it still becomes the new last time.
        boolean tooFrequent = lastTime != 0 && now - lastTime < intervalMillis;
        lastTime = now;
        return tooFrequent;
    }
}
