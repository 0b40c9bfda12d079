/*
 * Forwards each frame of a ValueAnimator to a MaskView's alpha, so the mask fades as the animated
 * float changes.
 */
package com.renvozo.meitupic.modularembellish.widget;

import android.animation.ValueAnimator;

final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final MaskView maskView;

    private AlphaUpdateListener(MaskView maskView) {
        this.maskView = maskView;
    }

    public static ValueAnimator.AnimatorUpdateListener create(MaskView maskView) {
        return new AlphaUpdateListener(maskView);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast holds only for float animators, such as the ofFloat(1, 0) one MaskView builds.
        maskView.setAlpha((float) animation.getAnimatedValue());
    }
}
