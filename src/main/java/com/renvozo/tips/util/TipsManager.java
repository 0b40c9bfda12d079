/*
 * Holds at most one current tip in a static field shared across the process. setTips replaces it,
 * and dismissCurrentTips and clearTips both just set it to null. After either of those, hasTips is
 * false and getCurrentTips returns null.
 */
package com.renvozo.tips.util;

import com.renvozo.tips.entity.MTTipsBean;

/**
 * 当前要提示的词条，由推送设置，点击后消失
 */
public class TipsManager {
    private static MTTipsBean currentTips;

    public static MTTipsBean getCurrentTips() {
        return currentTips;
    }

    public static boolean hasTips() {
        return currentTips != null;
    }

    public static void setTips(MTTipsBean tips) {
        currentTips = tips;
    }

    public static void dismissCurrentTips() {
        currentTips = null;
    }

    public static void clearTips() {
        currentTips = null;
    }
}
