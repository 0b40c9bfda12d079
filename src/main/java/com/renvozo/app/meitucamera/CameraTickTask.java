/*
 * Holds a camera activity and, when run, calls startScaleAnimation directly on that instance
 * rather than through a static helper.
 */
package com.renvozo.app.meitucamera;

final class CameraTickTask implements Runnable {
    private final ActivityCamera camera;

    private CameraTickTask(ActivityCamera activityCamera) {
        camera = activityCamera;
    }

    public static Runnable create(ActivityCamera activityCamera) {
        return new CameraTickTask(activityCamera);
    }

    @Override
    public void run() {
        camera.startScaleAnimation();
    }
}
