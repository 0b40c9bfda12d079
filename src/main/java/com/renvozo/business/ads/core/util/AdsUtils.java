/*
 * Groups static check and logging helpers. Both checks return false for any input, including null,
 * and log discards its content.
 */
package com.renvozo.business.ads.core.util;

public class AdsUtils {
    public static final class AdsChecks {
        public static boolean isBlocked(String input) {
            return false;
        }

        public static boolean isAllowed(String input) {
            return false;
        }

    }

    public static final class AdsLogger {
        public static void log(String content) {

        }

    }
}
