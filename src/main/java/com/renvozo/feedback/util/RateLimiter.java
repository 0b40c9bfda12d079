package com.renvozo.feedback.util;

/**
 * Rate limiting, limit call
 *
 */
public class RateLimiter {
    private static long lastCallTime = 0;

    /**
     * Check if should limit call frequency
     * @param needWaitTime need wait time, millisecond
     */
    public static synchronized boolean isThrottled(int needWaitTime) {
        // One timestamp is shared by every caller. A wait of zero or less never throttles.
        long currentTime = System.currentTimeMillis();
        // Math.abs also throttles when the clock moved back. Throttled calls leave lastCallTime
        // unchanged.
        if (Math.abs(currentTime - lastCallTime) < needWaitTime) {
            return true;
        } else {
            lastCallTime = currentTime;
            return false;
        }
    }

}
