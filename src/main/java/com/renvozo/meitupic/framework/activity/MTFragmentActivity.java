/*
 * Adds feature switches that default to false for subclasses to override, a main-thread Toast
 * helper, and an accessor that returns null once the activity is finishing.
 */
package com.renvozo.meitupic.framework.activity;

import android.app.Activity;
import android.widget.Toast;

/**
 * 承载 Fragment 的普通界面基类（不带图片处理流程）。
 */
public abstract class MTFragmentActivity extends AbsWebviewH5Activity {

    /** 只做中转、启动后立即关闭的界面返回 true */
    public boolean isTransitActivity() {
        return false;
    }

    /** 使用透明状态栏的界面返回 true */
    public boolean isTransparentBar() {
        return false;
    }

    /** 需要记录页面路径的界面返回 true */
    public boolean shouldRecordPagePath() {
        return false;
    }

    /** 界面已关闭时返回 null */
    public Activity getSafeActivity() {
        // Checks only isFinishing, not isDestroyed.
        return isFinishing() ? null : this;
    }

    /** 提示文字，duration 取 Toast.LENGTH_SHORT / LENGTH_LONG */
    public void showTips(String text, int duration) {
        runOnMainThread(() -> Toast.makeText(this, text, duration).show());
    }
}
