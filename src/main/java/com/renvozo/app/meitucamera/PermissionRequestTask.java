package com.renvozo.app.meitucamera;

/**
 * Keeps the permission array as passed without copying it, and forwards it with the time value to
 * ActivityCamera.requestCameraPermissions.
 */
final class PermissionRequestTask implements Runnable {
    private final ActivityCamera camera;
    private final String[] permissions;
    private final long timeMillis;

    private PermissionRequestTask(ActivityCamera camera, String[] permissions, long timeMillis) {
        this.camera = camera;
        this.permissions = permissions;
        this.timeMillis = timeMillis;
    }

    public static Runnable create(ActivityCamera camera, String[] permissions, long timeMillis) {
        return new PermissionRequestTask(camera, permissions, timeMillis);
    }

    @Override
    public void run() {
        ActivityCamera.requestCameraPermissions(camera, permissions, timeMillis);
    }
}
