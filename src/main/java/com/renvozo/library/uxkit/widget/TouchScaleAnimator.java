/*
 * Animates a view's scale in response to touch events passed to handleTouch. A press grows the
 * view from 1 to the configured scale, and a release or cancel shrinks it back; each takes 200 ms
 * with a shared decelerate curve. Each new event cancels whichever animation is running before
 * starting its own. An optional listener hears the press start and the release end.
 */
package com.renvozo.library.uxkit.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class TouchScaleAnimator {

    /**
     * DecelerateInterpolator keeps no state, so one static instance is shared by all animators.
     */
    public static final TimeInterpolator interpolator = new DecelerateInterpolator(2.8f);
    /**
     * Target scale at full press; the update listeners read it each frame, so a change applies to
     * any running animation.
     */
    private float scale = 1.2f;
    private View target;
    private ValueAnimator pressAnimator;
    private ValueAnimator releaseAnimator;
    private Animator.AnimatorListener listener;

    public TouchScaleAnimator(View target) {
        this.target = target;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void handleTouch(MotionEvent event) {
        int action = event.getAction();
        // Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL are handled; moves and other actions leave
        // the current animation running.
        if (action == MotionEvent.ACTION_DOWN) {
            // Both animators are cancelled so that two update listeners never set the view's scale
            // at once.
            if (pressAnimator != null) {
                pressAnimator.cancel();
            }
            if (releaseAnimator != null) {
                releaseAnimator.cancel();
            }
            pressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            pressAnimator.setDuration(200);
            pressAnimator.setInterpolator(interpolator);
            pressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (float) animation.getAnimatedValue();
                    // Interpolates from 1 to scale: with scale 1.2 and val 0.5, the view is at 1 +
                    // 0.5 * 0.2 = 1.1.
                    target.setScaleX(1 + val * (scale - 1));
                    target.setScaleY(1 + val * (scale - 1));
                }
            });
            pressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                }
            });
            pressAnimator.start();
        } else if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            if (pressAnimator != null) {
                pressAnimator.cancel();
            }
            if (releaseAnimator != null) {
                releaseAnimator.cancel();
            }
            releaseAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            releaseAnimator.setDuration(200);
            releaseAnimator.setInterpolator(interpolator);
            releaseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (float) animation.getAnimatedValue();
                    // Interpolates from scale down to 1: with scale 1.2 and val 0.25, the view is
                    // at 1.2 - 0.25 * 0.2 = 1.15.
                    target.setScaleX(scale + val * (1 - scale));
                    target.setScaleY(scale + val * (1 - scale));
                }
            });
            releaseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Under the Animator contract, cancel() on a running release also calls
                    // onAnimationEnd, so a new press during a release still reports an end.
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }
            });
            releaseAnimator.start();
        }
    }

    public void setListener(Animator.AnimatorListener listener) {
        this.listener = listener;
    }
}
