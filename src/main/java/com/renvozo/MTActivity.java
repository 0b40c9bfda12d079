/*
 * Base activity that logs each onCreate and onResume under the PATH tag, initialises the toast
 * helper, and reports resume and pause to MobclickAgent. It also supplies default answers that
 * subclasses override: customizesWindow false, isDefaultBehaviorEnabled true and e() true.
 */
package com.renvozo;

import android.os.Bundle;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.context.PermissionCompatActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 此类针对用户在使用应用过程中界面的流程及打开界面的统计。
 * 无特殊情况的界面都应该继承于此。
 * 若需要从启动方式要点击方式上统一处理规则，可以修改此类。
 */
public abstract class MTActivity extends PermissionCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.log("PATH", getLocalClassName() + "->onCreate");
        // Runs on every creation and passes the application context, so the toast helper holds no
        // activity.
        ToastUtils.init(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.log("PATH", getLocalClassName() + "->onResume");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // Reported before super.onPause, the reverse of onResume, so the analytics session closes
        // while the activity is still in its resumed state.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * 子类自行设置窗口样式时返回true
     */
    public boolean customizesWindow() {
        return false;
    }

    /**
     * 子类不使用默认界面行为时返回false
     */
    public boolean isDefaultBehaviorEnabled() {
        return true;
    }

    public boolean e() {
        return true;
    }
}
