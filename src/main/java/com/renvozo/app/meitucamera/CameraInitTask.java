/*
 * Captures an ActivityCamera so that running this task later calls ActivityCamera.initCamera on
 * it; creating the task does no work.
 */
package com.renvozo.app.meitucamera;

final class CameraInitTask implements Runnable {
    private final ActivityCamera camera;

    private CameraInitTask(ActivityCamera camera) {
        this.camera = camera;
    }

    public static Runnable create(ActivityCamera camera) {
        return new CameraInitTask(camera);
    }

    @Override
    public void run() {
        ActivityCamera.initCamera(camera);
    }
}
