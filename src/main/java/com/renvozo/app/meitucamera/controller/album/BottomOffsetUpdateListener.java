/*
 * Forwards each ValueAnimator frame to BottomMenuController.updateBottomOffset, together with the
 * from, to and offset values fixed at creation. The controller then works out the bottom offset
 * for that frame. Because the constructor is private, instances come only from create.
 */
package com.renvozo.app.meitucamera.controller.album;

import android.animation.ValueAnimator;

final class BottomOffsetUpdateListener implements ValueAnimator.AnimatorUpdateListener {


    private final BottomMenuController controller;

    private final int to;

    private final int offset;

    private final int from;

    private BottomOffsetUpdateListener(BottomMenuController controller,
                                       int from, int to, int offset) {
        this.controller = controller;
        this.from = from;
        this.to = to;
        this.offset = offset;
    }

    public static ValueAnimator.AnimatorUpdateListener create(
            BottomMenuController controller,
            int from, int to, int offset) {
        return new BottomOffsetUpdateListener(controller, from, to, offset);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        controller.updateBottomOffset(from, to, offset, animation);
    }
}
