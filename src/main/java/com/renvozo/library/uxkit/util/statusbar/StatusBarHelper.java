/*
 * Sets up the window's status bar: its height from the system dimension, layouts that draw behind
 * it, icon colour and cutout handling. setImmersive is the shared base; it makes the bar
 * transparent, lets content lay out beneath it and clears the dark-icon flag. The light and dark
 * variants build on setImmersive, and fitTopBar then moves a top bar's content below the status
 * bar.
 */
package com.renvozo.library.uxkit.util.statusbar;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.renvozo.library.application.BaseApplication;

/**
 * 状态栏：高度、沉浸式布局、图标深浅与颜色
 */
public class StatusBarHelper {

    public static int getStatusBarHeight() {
        Resources res = BaseApplication.getApplication().getResources();
        // Looks up the platform's status_bar_height dimension by name; if there is no such
        // resource the id is 0 and the height is 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * 顶栏在沉浸式窗口下让出状态栏的高度
     */
    public static void fitTopBar(ViewGroup topBar) {
        if (topBar == null) {
            return;
        }
        int height = getStatusBarHeight();
        ViewGroup.LayoutParams lp = topBar.getLayoutParams();
        // Only a fixed positive height is grown. wrap_content and match_parent are negative
        // constants, so such bars grow through the padding alone.
        if (lp != null && lp.height > 0) {
            lp.height += height;
            topBar.setLayoutParams(lp);
        }
        // The height is added to the padding on every call, so calling twice on the same bar adds
        // it twice.
        topBar.setPadding(topBar.getPaddingLeft(), topBar.getPaddingTop() + height,
                topBar.getPaddingRight(), topBar.getPaddingBottom());
    }

    /**
     * 内容铺到透明的状态栏下面
     */
    public static void setImmersive(Window window) {
        // A translucent status bar draws its own scrim. Clearing that flag and drawing the bar
        // background lets the transparent colour show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // Clears the light-status-bar bit, giving light icons. The layout flags let content extend
        // under the bar and keep the insets stable when bars show or hide.
        decor.setSystemUiVisibility((decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * 沉浸式，浅色图标（用于深色页面）
     */
    public static void applyLightStatusBar(Window window) {
        // The light icons come from setImmersive clearing SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
        setImmersive(window);
    }

    /**
     * 沉浸式，深色图标（用于浅色页面）
     */
    public static void applyDarkStatusBar(Window window) {
        setImmersive(window);
        View decor = window.getDecorView();
        // Has to come after setImmersive, which clears this bit.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * 内容可延伸到刘海区域两侧
     */
    public static void applyCutoutSafe(Window window) {
        // The cutout mode exists from API 28 (P); older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    public static void setStatusBarColor(Window window, int color) {
        // The colour takes effect only when the window draws system bar backgrounds, so that flag
        // is set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * 回到默认的沉浸式状态栏
     */
    public static void resetStatusBar(Window window) {
        // Has the same effect as applyLightStatusBar: a transparent bar with light icons.
        applyLightStatusBar(window);
    }
}
