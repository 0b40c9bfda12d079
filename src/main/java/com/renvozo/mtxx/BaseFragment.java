/*
 * Base fragment that adds an activity check rejecting finishing or destroyed activities, a
 * UI-thread runner built on that check, and a rapid-repeat timer shared by every caller.
 */
package com.renvozo.mtxx;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Fragment基类
 *
 */
public class BaseFragment extends Fragment {
    private static long lastCallTime = 0;

    protected
    @Nullable
    Activity getSafeActivity() {
        Activity activity = getActivity();
        // isDestroyed exists only from API 17, so older versions rely on isFinishing alone.
        return activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed()) ? activity
                : null;
    }

    /**
     * One timestamp serves all callers and is updated even on a repeat; the first call compares
     * against 0, so it is not a repeat for any normal interval.
     */
    public static synchronized boolean isRapidRepeat(long interval) {
        boolean isRapidRepeat = (System.currentTimeMillis() - lastCallTime) < interval;
        lastCallTime = System.currentTimeMillis();
        return isRapidRepeat;
    }

    public void runOnUiThreadSafe(Runnable runnable) {
        final Activity activity = getSafeActivity();

        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * The base always reports not ready; subclasses override this.
     */
    public boolean isReady() {
        return false;
    }
}
