/*
 * Cubic ease-in: for a nonzero duration, t equals fraction. Fraction 0.5 gives 0.125 of the way
 * from start to end, and the value speeds up toward the end.
 */
package com.renvozo.library.uxkit.util.anim.evaluator.easing;

import android.animation.TypeEvaluator;

/**
 * 缩小用的缓入（三次方）插值，duration 为动画时长
 */
public class ShrinkEvaluator implements TypeEvaluator<Float> {
    private final float duration;

    public ShrinkEvaluator(float duration) {
        this.duration = duration;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        float elapsed = fraction * duration;
        float t = elapsed / duration;
        return startValue + (endValue - startValue) * t * t * t;
    }
}
