/*
 * Base Activity that records every instance in a static list of weak references, so callers can
 * finish all of them or the most recent one. A static flag set by prepareTypeOpen is taken by the
 * next Activity created, which marks itself and later finishes itself when onModuleStarted is
 * called. onCreate also applies window defaults that subclasses control through overridable hooks.
 */
package com.renvozo.library.util.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.renvozo.library.uxkit.util.statusbar.StatusBarHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的根：记录已打开的界面，供跳转模块时关闭它们。
 * prepareTypeOpen 之后创建的第一个界面为"类型打开"的界面，它启动模块后（onModuleStarted）自行关闭。
 */
public abstract class TypeOpenFragmentActivity extends FragmentActivity {

    /**
     * Entries are kept in creation order, oldest first. Weak references let a destroyed Activity
     * be collected; its entry is pruned by a later onDestroy.
     */
    private static final List<WeakReference<Activity>> openedActivities = new ArrayList<>();
    private static boolean typeOpenPending = false;

    private boolean typeOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFullScreenEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The black status bar is set only when all three hooks allow it.
        if (isDefaultBehaviorEnabled() && !customizesWindow() && !isStatusBarBlocked()) {
            // 默认窗口样式：黑色状态栏
            StatusBarHelper.setStatusBarColor(getWindow(), Color.BLACK);
        }
        if (typeOpenPending) {
            // The flag is cleared here, so only the first Activity created after prepareTypeOpen
            // is marked, and later ones open normally.
            typeOpenPending = false;
            typeOpened = true;
        }
        openedActivities.add(new WeakReference<Activity>(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Iterates backwards so removing by index does not skip entries. It also prunes references
        // whose Activity has already been collected.
        for (int i = openedActivities.size() - 1; i >= 0; i--) {
            Activity activity = openedActivities.get(i).get();
            if (activity == null || activity == this) {
                openedActivities.remove(i);
            }
        }
    }

    /**
     * 返回 true 的界面自行设置窗口样式
     */
    public boolean customizesWindow() {
        return false;
    }

    /**
     * 返回 false 的界面不使用默认窗口样式
     */
    public boolean isDefaultBehaviorEnabled() {
        return true;
    }

    /**
     * 返回 true 的界面不改动状态栏
     */
    public boolean isStatusBarBlocked() {
        return false;
    }

    /**
     * 返回 true 的界面全屏显示（隐藏状态栏）
     */
    public boolean isFullScreenEnabled() {
        return false;
    }

    /**
     * 以下为子类声明自身特性的开关
     */
    public boolean isSwipeBackEnabled() {
        return true;
    }

    public boolean isFeatureEnabled() {
        return false;
    }

    public boolean isAlbumActivity() {
        return false;
    }

    /**
     * 下一个打开的界面以"类型打开"方式打开
     */
    public static void prepareTypeOpen() {
        typeOpenPending = true;
    }

    /**
     * 关闭所有已打开的界面
     */
    public static void finishOpenedActivities() {
        // Iterates over a copy so the list can change during the loop without breaking iteration.
        // Activities already finishing are skipped.
        for (WeakReference<Activity> ref : new ArrayList<>(openedActivities)) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭最近打开的一个界面
     */
    public static void finishLastActivity() {
        // Walks from newest to oldest and finishes the first live Activity that is not already
        // finishing, so repeated calls close successively older ones.
        for (int i = openedActivities.size() - 1; i >= 0; i--) {
            Activity activity = openedActivities.get(i).get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
                return;
            }
        }
    }

    /**
     * 本界面已启动其它模块：以"类型打开"方式打开的界面随之关闭
     */
    public void onModuleStarted() {
        // Activities not opened through prepareTypeOpen ignore this call.
        if (typeOpened) {
            finish();
        }
    }
}
