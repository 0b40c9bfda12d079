/*
 * Touch listener bound to one MainActivity; it returns MainActivity.access$2000(activity, v,
 * event) as whether the touch was consumed.
 */
package com.renvozo.mtxx;

import android.view.MotionEvent;
import android.view.View;

final class MainTouchListener implements View.OnTouchListener {

    private final MainActivity activity;

    public static View.OnTouchListener create(MainActivity activity) {
        return new MainTouchListener(activity);
    }

    private MainTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return MainActivity.access$2000(activity, v, event);
    }
}
