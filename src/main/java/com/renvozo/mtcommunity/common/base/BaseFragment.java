/*
 * Base fragment that gives subclasses a main-thread Handler, empty onShow/onHide hooks that
 * CommonCommunityBaseActivity calls when it switches fragments, and helpers that act only while
 * the host activity is alive. Loading indicators go to the host's progress dialog when the host is
 * a CommonCommunityBaseActivity; with any other host they do nothing.
 */
package com.renvozo.mtcommunity.common.base;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.renvozo.library.util.ui.toast.ToastUtils;

public class BaseFragment extends Fragment {

    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean loadingEnabled = true;

    public Handler getHandler() {
        return handler;
    }

    /**
     * 当从别的Fragment切换过来，展示出来
     */
    public void onShow() {

    }

    /**
     * 当展示的Fragment切换成别的Fragment，不再展示
     */
    public void onHide() {

    }

    /**
     * Returns null when detached, finishing, or destroyed (the destroyed check runs only on API
     * 17+, where isDestroyed exists), so callers can skip UI work on a dead activity.
     */
    protected Activity getHostActivity() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    protected void runOnUi(Runnable runnable) {
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    public void showLoading() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof CommonCommunityBaseActivity) {
            ((CommonCommunityBaseActivity) activity).showProgressDialog();
        }
    }

    public void dismissLoading() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof CommonCommunityBaseActivity) {
            ((CommonCommunityBaseActivity) activity).dismissProgressDialog();
        }
    }

    /**
     * Posts to the UI thread, so it can be called from background threads; the toast is dropped
     * when getHostActivity returns null.
     */
    protected void showToast(final String message) {
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(message);
                }
            });
        }
    }

}
