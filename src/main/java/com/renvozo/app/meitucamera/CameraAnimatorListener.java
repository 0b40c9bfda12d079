package com.renvozo.app.meitucamera;

import android.animation.ValueAnimator;

/**
 * A {@link android.animation.ValueAnimator.AnimatorUpdateListener} that forwards
 * animation updates to {@link ActivityCamera}.
 */
final class CameraAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * The {@link ActivityCamera} to callback on.
     */
    private final ActivityCamera camera;

    /**
     * Constructor.
     * @param camera the {@link ActivityCamera} to callback on.
     */
    private CameraAnimatorListener(final ActivityCamera camera) {
        // Keeps a strong reference to the camera for as long as any animator holds this listener.
        this.camera = camera;
    }

    /**
     * Create an {@link android.animation.ValueAnimator.AnimatorUpdateListener}
     * that forwards animation updates to {@link ActivityCamera}.
     * @param camera the owner {@link ActivityCamera} to callback.
     * @return the listener.
     */
    public static ValueAnimator.AnimatorUpdateListener create(final ActivityCamera camera) {
        return new CameraAnimatorListener(camera);
    }

    /**
     * @see android.animation.ValueAnimator.AnimatorUpdateListener#onAnimationUpdate(
     * ValueAnimator) AnimatorUpdateListener.onAnimationUpdate(animator)
     */
    @Override
    public void onAnimationUpdate(final ValueAnimator animator) {
        // Each update is passed on unchanged. The listener holds no state besides the camera, so
        // one instance can serve several animators.
        this.camera.updateShutterScale(animator);
    }
}
