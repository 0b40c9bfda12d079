/*
 * Static report hook for AdSlotInfo; its empty body makes every call do nothing.
 */
package com.renvozo.business.ads.core.util.bridge;

import com.renvozo.business.ads.model.AdSlotInfo;

public class AdsBridge {
    public static void report(AdSlotInfo adSlotInfo) {

    }
}
