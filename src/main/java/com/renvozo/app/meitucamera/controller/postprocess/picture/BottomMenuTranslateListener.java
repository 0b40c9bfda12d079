/*
 * Slides the post-processing bottom menu up or down as a 0-to-1 float animation runs.
 * PostProcessMenuController builds a new listener for each animation and never reads anything back
 * from it.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.animation.ValueAnimator;

/**
 * 按动画进度纵向平移底部菜单
 */
final class BottomMenuTranslateListener implements ValueAnimator.AnimatorUpdateListener {
    private final PostProcessMenuController menu;
    private final boolean showing;
    private final int distance;

    private BottomMenuTranslateListener(final PostProcessMenuController menu, final boolean showing, final int distance) {
        this.menu = menu;
        this.showing = showing;
        this.distance = distance;
    }

    public static ValueAnimator.AnimatorUpdateListener create(final PostProcessMenuController menu, final boolean showing, final int distance) {
        return new BottomMenuTranslateListener(menu, showing, distance);
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        // The cast relies on a float animator, such as the ValueAnimator.ofFloat(0, 1) that
        // PostProcessMenuController builds, where factor 0 is the start and 1 is the end.
        final float factor = (float) animation.getAnimatedValue();

        if (menu.bottomMenu != null) {
            // When showing, the offset falls from distance to 0; with distance 960, factor 0.25
            // gives 720. When hiding, it rises from 0 to distance, so the menu ends a full
            // distance below its place.
            if (showing) {
                menu.bottomMenu.setTranslationY((1.0f - factor) * distance);
            } else {
                menu.bottomMenu.setTranslationY(factor * distance);
            }
        }
    }
}
