/*
 * Captures an ActivityCamera so that running this task later calls ActivityCamera.restartCamera on
 * it; creating the task does no work.
 */
package com.renvozo.app.meitucamera;

final class CameraRestartTask implements Runnable {
    private final ActivityCamera camera;

    private CameraRestartTask(ActivityCamera camera) {
        this.camera = camera;
    }

    public static Runnable create(ActivityCamera camera) {
        return new CameraRestartTask(camera);
    }

    @Override
    public void run() {
        ActivityCamera.restartCamera(camera);
    }
}
