/*
 * Handles a tap on the mask's circle layer by fading the mask and reporting the click with
 * fromCircle true, but only for presses that began inside the hole.
 */
package com.renvozo.meitupic.modularembellish.widget;

import android.animation.ValueAnimator;
import android.view.View;

import com.renvozo.library.util.Debug.Debug;

final class CircleClickListener implements View.OnClickListener {
    private final MaskView maskView;
    private final ValueAnimator animator;

    private CircleClickListener(MaskView maskView, ValueAnimator animator) {
        this.maskView = maskView;
        this.animator = animator;
    }

    public static View.OnClickListener create(MaskView maskView, ValueAnimator animator) {
        return new CircleClickListener(maskView, animator);
    }

    @Override
    public void onClick(View v) {
        // pressedInside comes from the ACTION_DOWN hit test, and dismissedByLongClick keeps a
        // click that follows a long press from fading and reporting again, since the long press
        // already hid the mask.
        if (maskView.pressedInside && !maskView.dismissedByLongClick) {
            Debug.d("qqq", "onclick");
            animator.start();
            if (maskView.clickListener != null) {
                maskView.clickListener.onMaskViewClick(true);
            }
        }
    }
}
