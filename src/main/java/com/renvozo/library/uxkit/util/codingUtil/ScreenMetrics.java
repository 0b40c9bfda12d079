/*
 * Reads the display size from the application resources and keeps a portrait-oriented width and
 * height plus several aspect-ratio flags. The flags are static fields written by the private
 * constructor, so they hold real values only after getInstance has run once. The static
 * initializer makes that call when the application object already exists.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.renvozo.library.application.BaseApplication;

/**
 * 屏幕尺寸及由宽高比得出的布局判断
 */
public class ScreenMetrics {

    private static final float RATIO_16_9 = 16f / 9f;

    /** 比 16:9 更长的屏幕 */
    public static boolean isTallScreen;
    /** 至少 16:9 的屏幕，可完整放下 16:9 预览 */
    public static boolean screenFits169;
    /** 4:3 预览在长屏上留出浅色边，图标用深色 */
    public static boolean useDarkIconsForRatio43;
    /** 宽度至少 1080 像素时请求大尺寸背景图 */
    public static boolean useLargeBgSize;
    /** 最小宽度至少 600dp */
    public static boolean isPad;

    private static ScreenMetrics instance;

    private final int screenWidth;
    private final int screenHeight;

    private ScreenMetrics() {
        DisplayMetrics dm = BaseApplication.getApplication().getResources().getDisplayMetrics();
        // The shorter side becomes the width and the longer side the height, so the results do not
        // depend on the current rotation.
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        float ratio = screenHeight / (float) screenWidth;
        // There is a 0.01 tolerance around 16:9. 1080x1920 (ratio 1.778) is not tall but does fit
        // 16:9; 1080x2340 (2.167) is tall.
        isTallScreen = ratio > RATIO_16_9 + 0.01f;
        screenFits169 = ratio >= RATIO_16_9 - 0.01f;
        useDarkIconsForRatio43 = isTallScreen;
        useLargeBgSize = screenWidth >= 1080;
        Configuration config = BaseApplication.getApplication().getResources().getConfiguration();
        // smallestScreenWidthDp is in dp and does not change with rotation.
        isPad = config.smallestScreenWidthDp >= 600;
    }

    public static synchronized ScreenMetrics getInstance() {
        if (instance == null) {
            instance = new ScreenMetrics();
        }
        return instance;
    }

    static {
        if (BaseApplication.getApplication() != null) {
            getInstance();
        }
    }

    /** 竖屏宽度（像素） */
    public int getScreenWidth() {
        return screenWidth;
    }

    /** 竖屏高度（像素） */
    public int getScreenHeight() {
        return screenHeight;
    }
}
