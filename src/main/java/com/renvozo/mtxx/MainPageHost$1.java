/*
 * Receives prize claw status responses for the MainPageHost in val$b, using val$a as a one-element
 * counter. Each response posts DeferredOneRunnable to the UI thread if the host has a usable
 * activity, then decrements the counter and requests again while it stays above zero. A non-null
 * status is stored on the host, may prepare and reveal the prize claw entry, and is saved to
 * SharedPrefs. access$1400 and access$1800 make two views visible, 0 being View.VISIBLE.
 */
package com.renvozo.mtxx;

import android.app.Activity;

import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;
import com.renvozo.mtcommunity.common.network.api.impl.ApiResponseCallback;
import com.renvozo.prizeclaw.PrizeClawManager;
import com.renvozo.prizeclaw.model.PrizeClawStatus;
import com.renvozo.util.prefs.SharedPrefs;

class MainPageHost$1 extends ApiResponseCallback<PrizeClawStatus> {
    int[] val$a;
    MainPageHost val$b;

    @Override
    public void onResponse(ResponseBean responseBean) {
        super.onResponse(responseBean);
        Activity activity = val$b.getSafeActivity();
        if (activity != null) {
            activity.runOnUiThread(DeferredOneRunnable.create(this));
        }
        // Example: a counter of 3 triggers new requests after the first two responses and stops at
        // 0.
        val$a[0]--;
        if (val$a[0] > 0) {
            PrizeClawManager.getInstance().request();
        }
    }

    static void access$1400(MainPageHost$1 callback) {
        callback.val$b.defaultEntryView.setVisibility(0);
    }

    @Override
    public void onObject(PrizeClawStatus status, boolean fromCache) {
        val$b.prizeClawStatus = status;
        if (status != null) {
            // endShowTime is compared in seconds: the entry shows only while isShow is true and
            // the current time is still before it.
            if (val$b.prizeClawStatus.isShow() && System.currentTimeMillis() / 1000.0 - val$b.prizeClawStatus.getEndShowTime() < 0.0) {
                val$b.preparePrizeClawEntry();
                Activity activity = val$b.getSafeActivity();
                if (activity != null) {
                    activity.runOnUiThread(DeferredTwoRunnable.create(this));
                }
            }
            // Both values are saved even when the entry is not shown; a null status saves nothing
            // and skips super.onObject.
            SharedPrefs.putString4(val$b.getContext(), MainPageHost.KEY_PRIZE_CLAW_IS_SHOW, val$b.prizeClawStatus.isShow());
            SharedPrefs.putNumber(val$b.getContext(), MainPageHost.KEY_PRIZE_CLAW_END_SHOW_TIME, val$b.prizeClawStatus.getEndShowTime());
            super.onObject(status, fromCache);
        }
    }

    static void access$1800(MainPageHost$1 callback) {
        callback.val$b.prizeClawView.setVisibility(0);
    }
}
