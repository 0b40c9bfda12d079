/*
 * Captures a camera activity, a request code and a permission array, then on run hands all three
 * unchanged to ActivityCamera.handlePermissionResult. The array reference is stored as given, so
 * changes the caller makes to it before the task runs are seen.
 */
package com.renvozo.app.meitucamera;

final class CameraPermissionTask implements Runnable {
    private final ActivityCamera camera;
    private final int requestCode;
    private final String[] permissions;

    private CameraPermissionTask(ActivityCamera camera, int requestCode, String[] permissions) {
        this.camera = camera;
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    public static Runnable create(ActivityCamera camera, int requestCode, String[] permissions) {
        return new CameraPermissionTask(camera, requestCode, permissions);
    }

    @Override
    public void run() {
        ActivityCamera.handlePermissionResult(camera, requestCode, permissions);
    }
}
