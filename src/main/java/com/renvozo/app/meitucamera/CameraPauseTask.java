/*
 * Captures an ActivityCamera so that running this task later calls
 * ActivityCamera.updateCameraState on it; the task holds no other state.
 */
package com.renvozo.app.meitucamera;

final class CameraPauseTask implements Runnable {
    private final ActivityCamera camera;

    private CameraPauseTask(ActivityCamera camera) {
        this.camera = camera;
    }

    public static Runnable create(ActivityCamera camera) {
        return new CameraPauseTask(camera);
    }

    @Override
    public void run() {
        ActivityCamera.updateCameraState(camera);
    }
}
