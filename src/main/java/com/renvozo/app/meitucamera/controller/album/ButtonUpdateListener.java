/*
 * Passes each animation frame to BottomMenuController.updateButtonAnimation along with the
 * visibility flag and the from and to values captured when create built it. The constructor is
 * private, so create is the only way to get one.
 */
package com.renvozo.app.meitucamera.controller.album;

import android.animation.ValueAnimator;

final class ButtonUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final BottomMenuController controller;

    private final boolean visible;

    private final int to;

    private final int from;

    private ButtonUpdateListener(BottomMenuController controller, boolean visible, int from, int to) {
        this.controller = controller;
        this.visible = visible;
        this.to = to;
        this.from = from;
    }

    public static ValueAnimator.AnimatorUpdateListener create(
            BottomMenuController controller, boolean visible, int from, int to) {
        return new ButtonUpdateListener(controller, visible, from, to);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        controller.updateButtonAnimation(visible, from, to, animation);
    }
}
