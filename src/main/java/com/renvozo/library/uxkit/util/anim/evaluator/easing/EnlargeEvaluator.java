/*
 * Cubic ease-out: for a nonzero duration, t is fraction minus 1. Fraction 0.5 gives 1 - 0.125 =
 * 0.875 of the way from start to end.
 */
package com.renvozo.library.uxkit.util.anim.evaluator.easing;

import android.animation.TypeEvaluator;

/**
 * 放大用的缓出（三次方）插值，duration 为动画时长
 */
public class EnlargeEvaluator implements TypeEvaluator<Float> {
    private final float duration;

    public EnlargeEvaluator(float duration) {
        this.duration = duration;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        float elapsed = fraction * duration;
        float t = elapsed / duration - 1f;
        return startValue + (endValue - startValue) * (t * t * t + 1f);
    }
}
