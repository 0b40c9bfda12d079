/*
 * Animator update listener holding one View; on every animation frame it passes that view and the
 * animator to MainPageHost.access$5800, and create() builds it.
 */
package com.renvozo.mtxx;

import android.animation.ValueAnimator;
import android.view.View;

final class ViewUpdateForwarder implements ValueAnimator.AnimatorUpdateListener {
    private final View view;

    private ViewUpdateForwarder(View view) {
        this.view = view;
    }

    public static ValueAnimator.AnimatorUpdateListener create(View view) {
        return new ViewUpdateForwarder(view);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        MainPageHost.access$5800(view, valueAnimator);
    }
}
