package com.renvozo.app.meitucamera;

/**
 * Runs the same ActivityCamera.updateCameraState call as CameraStartTask and CameraPauseTask.
 */
final class CameraResumeTask implements Runnable {
    private final ActivityCamera camera;

    private CameraResumeTask(ActivityCamera camera1) {
        this.camera = camera1;
    }

    public static Runnable create(ActivityCamera camera1) {
        return new CameraResumeTask(camera1);
    }

    @Override
    public void run() {
        ActivityCamera.updateCameraState(camera);
    }
}
