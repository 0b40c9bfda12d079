/*
 * Builds a ValueAnimator that takes a TransformTarget from its current scale to the scale set with
 * toScale, which defaults to 1. Each frame hands TransformTarget.scale only the ratio since the
 * previous frame, so the target's canScale limits still apply. It then invalidates the host view
 * if that view still exists.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 把目标从当前缩放动画到指定缩放，每帧刷新宿主视图
 */
public class ScaleAnimatorHelper {
    private final TransformTarget target;
    /**
     * Held weakly so a running animator does not keep the view reachable; once the view is
     * collected, frames just skip the invalidate.
     */
    private final WeakReference<View> viewRef;
    private float toScale = 1f;

    public ScaleAnimatorHelper(TransformTarget target, View view) {
        this.target = target;
        this.viewRef = new WeakReference<>(view);
    }

    public ScaleAnimatorHelper toScale(float scale) {
        toScale = scale;
        return this;
    }

    public ValueAnimator build(Animator.AnimatorListener listener) {
        // The start scale is read when build runs, not when the animator starts.
        final float from = MatrixUtils.getScale(target.matrix);
        ValueAnimator animator = ValueAnimator.ofFloat(from, toScale);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float current = from;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // The steps multiply to the full change: going from 2 to 3 through 2.5 applies
                // 1.25 and then 1.2, and 1.25 x 1.2 = 1.5. A non-positive previous value skips the
                // step so there is no division by zero.
                if (current > 0) {
                    target.scale(value / current);
                }
                current = value;
                View view = viewRef.get();
                if (view != null) {
                    view.invalidate();
                }
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }
}
