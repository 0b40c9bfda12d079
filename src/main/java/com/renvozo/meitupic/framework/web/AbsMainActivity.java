/*
 * Home-screen base activity: it turns on operation pop-ups, can set translucent window bars from a
 * bit mask, and holds the listener the home page sets for content refresh.
 */
package com.renvozo.meitupic.framework.web;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 首页界面基类
 */
public abstract class AbsMainActivity extends AbsOperateWebviewActivity {

    /**
     * 首页内容刷新，由首页页面设置
     */
    protected RefreshListener refreshListener;

    public interface RefreshListener {
        void refresh();
    }

    /**
     * 窗口模式，按位组合：1 透明状态栏，2 透明导航栏
     */
    public void setWindowMode(int mode) {
        // Example: mode 3 sets both translucent flags, mode 1 only the status bar. Flags are only
        // added here, never cleared.
        if ((mode & 1) != 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if ((mode & 2) != 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * 界面已结束或已销毁时返回null
     */
    public Activity getValidActivity() {
        return isFinishing() || isDestroyed() ? null : this;
    }

    /**
     * 首页弹窗队列中有运营弹窗
     */
    @Override
    public boolean isOperateAdEnabled() {
        return true;
    }

    /**
     * 是否暂不弹出首页对话框，首页自己决定
     */
    public boolean isDialogSuppressed() {
        // Always true here; subclasses override it to let home dialogs appear.
        return true;
    }
}
