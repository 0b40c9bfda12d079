/*
 * Captures an ActivityCamera so that running this task later calls
 * ActivityCamera.updateCameraState on it; the task holds no other state.
 */
package com.renvozo.app.meitucamera;

final class CameraResumeTask implements Runnable {
    private final ActivityCamera camera;

    private CameraResumeTask(ActivityCamera camera) {
        this.camera = camera;
    }

    public static Runnable create(ActivityCamera camera) {
        return new CameraResumeTask(camera);
    }

    @Override
    public void run() {
        ActivityCamera.updateCameraState(camera);
    }
}
