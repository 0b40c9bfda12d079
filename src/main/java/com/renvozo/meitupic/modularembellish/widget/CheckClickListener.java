/*
 * Handles a tap on the mask's check image by starting the shared fade-out animator, which hides
 * the mask when it ends, and then reporting the click with fromCircle false.
 */
package com.renvozo.meitupic.modularembellish.widget;

import android.animation.ValueAnimator;
import android.view.View;

final class CheckClickListener implements View.OnClickListener {
    private final MaskView maskView;
    private final ValueAnimator animator;

    private CheckClickListener(MaskView maskView, ValueAnimator animator) {
        this.maskView = maskView;
        this.animator = animator;
    }

    public static View.OnClickListener create(MaskView maskView, ValueAnimator animator) {
        return new CheckClickListener(maskView, animator);
    }

    @Override
    public void onClick(View v) {
        animator.start();
        // The callback is optional; with none registered, only the fade runs.
        if (maskView.clickListener != null) {
            maskView.clickListener.onMaskViewClick(false);
        }
    }
}
