/*
 * Slides the post-processing right menu sideways as a 0-to-1 float animation runs.
 * PostProcessMenuController builds one listener per animation, with the distance it measured.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.animation.ValueAnimator;

/**
 * 按动画进度横向平移右侧菜单
 */
final class RightMenuTranslateListener implements ValueAnimator.AnimatorUpdateListener {
    private final PostProcessMenuController menu;
    private final boolean showing;
    private final int distance;

    private RightMenuTranslateListener(final PostProcessMenuController menu, final boolean showing, final int distance) {
        this.menu = menu;
        this.showing = showing;
        this.distance = distance;
    }

    public static ValueAnimator.AnimatorUpdateListener create(final PostProcessMenuController menu, final boolean showing, final int distance) {
        return new RightMenuTranslateListener(menu, showing, distance);
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        final float factor = (float) animation.getAnimatedValue();

        // Showing moves the menu from distance to 0, and hiding moves it from 0 to distance. A 300
        // px menu with a 100 px kept button has distance 200, so its leftmost 100 px stay on
        // screen. There is no null check, because the listener is created only when rightMenu is
        // set.
        if (showing) {
            menu.rightMenu.setTranslationX((1.0f - factor) * distance);
        } else {
            menu.rightMenu.setTranslationX(factor * distance);
        }
    }
}
