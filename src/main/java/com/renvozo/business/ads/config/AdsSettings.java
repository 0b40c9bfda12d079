/*
 * Holds one process-wide mutable flag, enabled, which starts false.
 */
package com.renvozo.business.ads.config;

public class AdsSettings {
    public static boolean enabled;
}
