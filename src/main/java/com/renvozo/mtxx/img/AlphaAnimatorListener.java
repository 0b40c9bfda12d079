/*
 * Adapts a ValueAnimator frame callback to a static handler: on every animation frame the stored
 * view, the stored alpha and the animator go to IMGMainActivity.onAlphaUpdate.
 */
package com.renvozo.mtxx.img;

import android.animation.ValueAnimator;
import android.view.View;

final class AlphaAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    private final View target;

    private final float alpha;

    private AlphaAnimatorListener(final View target, final float alpha) {
        this.target = target;
        this.alpha = alpha;
    }

    /**
     * Builds a new instance on each call, so each target view keeps its own alpha.
     */
    public static ValueAnimator.AnimatorUpdateListener create(final View target, final float alpha) {
        return new AlphaAnimatorListener(target, alpha);
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        IMGMainActivity.onAlphaUpdate(this.target, this.alpha, animation);
    }
}
