/*
 * Base activity for screens that show web content: it answers web-script page events, holds one
 * shared dialog, and offers helpers for running work on the UI thread. A web view is built lazily
 * by getWebView only when a subclass enables it, and is destroyed with the activity. The dialog
 * field is shared by setDialog/getDialog and the busy indicator. setInteractive, notifyStatus and
 * waitFor all go through onMaterialUpdating, which shows or hides a loading dialog on the main
 * thread, and only while the activity is still alive. openPage turns a web request into a launch
 * of WebviewH5Activity.
 */
package com.renvozo.meitupic.framework.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.meitupic.framework.web.MTCommonWebView;
import com.renvozo.meitupic.framework.web.WebviewH5Activity;
import com.renvozo.meitupic.framework.web.delegate.WebDialogHolder;
import com.renvozo.meitupic.framework.web.delegate.WebPageEventListener;
import com.renvozo.meitupic.materialcenter.core.redirect.AbsRedirectModuleActivity;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.ScriptParams;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

/**
 * 可承载网页及网页脚本的界面基类：网页脚本的监听者、网页对话框的宿主；
 * 也是可重定向到素材的模块界面（素材中心"使用"后回到编辑界面并选中素材）。
 */
public abstract class AbsWebviewH5Activity extends AbsRedirectModuleActivity implements WebPageEventListener, WebDialogHolder,
        CentralController {

    /**
     * Static, so it is shared by every instance and subclass: a tap in one screen followed within
     * the interval by a tap in another screen still counts as fast.
     */
    private static long lastClickTime;

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whatever thread
     * posts it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds whichever dialog was last set through setDialog or created as the loading dialog;
     * onDestroy dismisses it.
     */
    private Dialog dialog;
    private CommonWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.log("PATH", getLocalClassName() + "->onCreate");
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
        MobclickAgent.onPause(this);
        super.onPause();
    }

    public boolean isToolbarEnabled() {
        return false;
    }

    /** 子界面返回 true 时，getWebView 为其创建一个执行网页脚本用的 web view。 */
    public boolean isWebViewEnabled() {
        return false;
    }

    public boolean useCustomContentView() {
        return false;
    }

    /** 使用沉浸式状态栏的界面返回 true */
    public boolean enableImmersive() {
        return false;
    }

    public Activity getActivity() {
        return this;
    }

    public CommonWebView getWebView() {
        // Built on the first call only when isWebViewEnabled is true; otherwise the field stays
        // null and null is returned, so callers must handle that.
        if (webView == null && isWebViewEnabled()) {
            webView = new MTCommonWebView(this);
            ((MTCommonWebView) webView).setMTCommonCommandScriptListener(this);
        }
        return webView;
    }

    @Override
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    /** 两次点击间隔小于 interval 毫秒视为快速点击 */
    public static synchronized boolean isFastClick(long interval) {
        long now = System.currentTimeMillis();
        // A negative difference, from a clock that moved back, counts as not fast. Example:
        // interval 500, taps at 1000 and 1300 give 300 < 500, so fast. The time is stored either
        // way, so taps 300 ms apart keep counting as fast.
        boolean fast = now - lastClickTime >= 0 && now - lastClickTime < interval;
        lastClickTime = now;
        return fast;
    }

    public static boolean isFastClick() {
        return isFastClick(500L);
    }

    @Override
    public Handler getUiHandler() {
        return uiHandler;
    }

    /** 界面上的控制器忙时显示等待框，空闲时关闭 */
    @Override
    public void setInteractive(boolean busy) {
        // Shares the loading dialog and its show/hide path with material updates.
        onMaterialUpdating(this, busy);
    }

    @Override
    public void notifyStatus(boolean busy, String msg) {
        setInteractive(busy);
    }

    /** 显示等待框，milliseconds 后关闭 */
    @Override
    public void waitFor(long milliseconds) {
        setInteractive(true);
        // The delayed hide goes through securelyRunOnUiThread, so if it fires after the activity
        // has finished it does nothing.
        uiHandler.postDelayed(() -> setInteractive(false), milliseconds);
    }

    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs inline, before this method returns; from any other
        // thread it is queued on uiHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    public void postOnUiThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    /** 界面仍存活时才在UI线程执行 */
    public void securelyRunOnUiThread(final Runnable runnable) {
        runOnMainThread(() -> {
            // Liveness is checked when the runnable actually runs, not when it was queued.
            if (isActivityAlive()) {
                runnable.run();
            }
        });
    }

    private boolean isActivityAlive() {
        // isDestroyed only exists from API 17, so older systems check isFinishing alone.
        return !isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed());
    }

    public void showToast(CharSequence text) {
        runOnMainThread(() -> ToastUtils.show(text));
    }

    public void showToast(int resId) {
        runOnMainThread(() -> ToastUtils.show(resId));
    }

    /** 网页要求打开新页面：在线地址或本地模块路径（"模块/页面"） */
    @Override
    public void openPage(Context context, boolean isOffline, String url, String params, ScriptParams scriptParams) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(this, WebviewH5Activity.class);
        if (isOffline) {
            // Example: "/shop/index.html" becomes "shop/index.html", giving module "shop" and
            // relative path "index.html". A path with no slash, a slash at index 0, or a trailing
            // slash such as "shop/" is dropped without a launch.
            String path = url.startsWith("/") ? url.substring(1) : url;
            int slash = path.indexOf('/');
            if (slash <= 0 || slash == path.length() - 1) {
                return;
            }
            intent.putExtra("EXTRA_LOCAL_MODULAR", path.substring(0, slash));
            intent.putExtra("EXTRA_LOCAL_INDEX_RELATIVE_PATH", path.substring(slash + 1));
        } else {
            intent.putExtra("EXTRA_ONLINE_HTML_FILE", url);
        }
        // The top menu is hidden only when the script params ask for a transparent background.
        intent.putExtra("tag_key_should_show_top_menu", scriptParams == null || !scriptParams.m_is_bg_color_transparent);
        intent.putExtra("EXTRA_DATA", params);
        startActivity(intent);
    }

    /** 素材数据更新期间显示等待框 */
    @Override
    public void onMaterialUpdating(Context context, final boolean updating) {
        securelyRunOnUiThread(() -> {
            if (updating) {
                // Created lazily into the shared dialog field, so a dialog set earlier through
                // setDialog is reused here instead.
                if (dialog == null) {
                    dialog = new LoadingDialog(this);
                    dialog.setCancelable(true);
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void notifyPageLoaded(WebView webView, String url) {
    }

    @Override
    public void notifyUrl(String url) {
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and the web view destroyed before super.onDestroy; the field is
        // cleared so no later call returns the destroyed view.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
