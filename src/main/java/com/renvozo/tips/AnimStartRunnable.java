/*
 * Deferred task that plays one animation resource on a TipsView's bubble when it runs. TipsView
 * posts it with a delay so that a second animation follows the fade-in.
 */
package com.renvozo.tips;

import android.view.animation.AnimationUtils;

import com.renvozo.library.application.BaseApplication;

final class AnimStartRunnable implements Runnable {
    private final TipsView tipsView;
    private final int animResId;

    private AnimStartRunnable(final TipsView tipView, final int animResId) {
        this.tipsView = tipView;
        this.animResId = animResId;
    }

    public static Runnable create(final TipsView tipsView, final int animResId) {
        return new AnimStartRunnable(tipsView, animResId);
    }

    @Override
    public void run() {
        // The animation is loaded through the application context each time the task runs. It
        // replaces whatever animation the bubble is playing at that moment.
        tipsView.tipView.startAnimation(AnimationUtils.loadAnimation(BaseApplication.getApplication(), animResId));
    }
}
