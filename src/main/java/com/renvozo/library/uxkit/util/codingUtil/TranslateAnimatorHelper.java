/*
 * Builds a ValueAnimator that moves a TransformTarget by the distance set with toTranslation. The
 * animated value runs from 0 to 1, and each frame passes only its share of the distance to
 * TransformTarget.translate, then invalidates the host view if it still exists. The shares add up
 * to the full dx, dy when the animation ends at 1.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 把目标动画平移指定距离，每帧刷新宿主视图
 */
public class TranslateAnimatorHelper {
    private final TransformTarget target;
    private final WeakReference<View> viewRef;
    private float dx;
    private float dy;

    public TranslateAnimatorHelper(TransformTarget target, View view) {
        this.target = target;
        this.viewRef = new WeakReference<>(view);
    }

    public TranslateAnimatorHelper toTranslation(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
        return this;
    }

    public ValueAnimator build(Animator.AnimatorListener listener) {
        // The distances are copied at build time, so a later toTranslation call does not change an
        // animator already built.
        final float totalX = dx;
        final float totalY = dy;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float done = 0f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // Applies only the change since the last frame: with dx 100, fractions 0.3 and
                // then 0.8 translate by 30 and then 50.
                target.translate(totalX * (fraction - done), totalY * (fraction - done));
                done = fraction;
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
