/*
 * Rotates registered views to follow orientation events from EventBus and keeps a matching
 * orientation code. onEvent, subscribed by register and run on the main thread, picks the end
 * angle the short way round and posts RotateTask 200 ms later, cancelling any task still pending.
 * The task animates every view to rotation as read when it runs, so the animation ends at the
 * latest angle.
 */
package com.renvozo.app.meitucamera.widget;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.renvozo.app.meitucamera.event.PositionEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrientationRotator {
    private static final int DELAY_MILLIS = 200;
    private final List<View> rotatingViews = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RotateTask rotateTask = new RotateTask();
    private int rotation;
    private int orientationState = 0x100;

    public void register() {
        // EventBus rejects registering the same subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public OrientationRotator addRotatingView(View view) {
        if (view == null) {
            return this;
        }
        if (!rotatingViews.contains(view)) {
            rotatingViews.add(view);
        }
        return this;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PositionEvent event) {
        int beforeRotation = rotation;
        rotation = event.position;
        // 90 and 270 are swapped before use, so a position of 90 targets 270 and vice versa.
        if (rotation == 90 || rotation == 270) {
            rotation = (rotation + 180) % 360;
        }
        // Example: before 0, position 90 maps to 270; the difference of 270 exceeds 180 and
        // becomes -90, so rotation ends at -90 and the views turn a quarter back instead of three
        // quarters forward.
        if (beforeRotation != rotation) {
            rotation -= beforeRotation;//与起始角度的差值
            if (Math.abs(rotation) > 180) {//大于一半，从相反的方向转。
                rotation = ( rotation > 0 ) ? (rotation - 360) : (360 + rotation);
            }
            rotation += beforeRotation;//终点角度
            // A whole-turn difference folds to 0, e.g. before -360 and position 0, which leaves
            // the end equal to the start, so no animation is posted.
            if (beforeRotation != rotation) {
                // Despite its name this field holds the start angle; run animates from it to
                // rotation.
                rotateTask.targetRotation = beforeRotation;
                handler.removeCallbacks(rotateTask);
                handler.postDelayed(rotateTask, DELAY_MILLIS);
            }

            // Java's % keeps the sign, so accumulated negative angles need their own cases; angles
            // that are not multiples of 90 leave the state unchanged.
            switch (rotation % 360) {
                case 0:
                    orientationState = 0x100;
                    break;
                case 90:
                case -270:
                    orientationState = 0x101;
                    break;
                case 180:
                case -180:
                    orientationState = 0x103;
                    break;
                case 270:
                case -90:
                    orientationState = 0x102;
                    break;
            }
        }
    }

    private class RotateTask implements Runnable {
        private int targetRotation;

        @Override
        public void run() {
            for (View view : rotatingViews) {
                animateRotation(view, targetRotation, rotation);
            }
        }
    }

    private static void animateRotation(View view, int from, int to) {
        ObjectAnimator.ofFloat(view, "rotation", from, to).setDuration(DELAY_MILLIS).start();
    }

    public int getOrientationState() {
        return orientationState;
    }
}
