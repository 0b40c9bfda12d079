/*
 * Animator update listener bound to one MainPageHost and a fixed expand flag. On each animation
 * frame it passes the host, the flag and the animator to MainPageHost.access$5900, so one instance
 * serves one direction.
 */
package com.renvozo.mtxx;

import android.animation.ValueAnimator;

final class ProfileAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    private final MainPageHost profile;

    private final boolean expand;

    public static ValueAnimator.AnimatorUpdateListener create(MainPageHost profile, boolean expand) {
        return new ProfileAnimatorListener(profile, expand);
    }

    private ProfileAnimatorListener(MainPageHost profile, boolean expand) {
        this.profile = profile;
        this.expand = expand;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        MainPageHost.access$5900(profile, expand, animation);
    }
}
