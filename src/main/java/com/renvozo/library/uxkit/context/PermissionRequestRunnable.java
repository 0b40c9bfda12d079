/*
 * Defers a permission request. create captures the activity and the permission array, and run
 * calls requestPermissionsAndMark, so a rationale dialog can start the request later and record
 * each permission as asked.
 */
package com.renvozo.library.uxkit.context;

final class PermissionRequestRunnable implements Runnable {

    private final PermissionCompatActivity activity;
    private final String[] permissions;

    private PermissionRequestRunnable(PermissionCompatActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public static Runnable create(PermissionCompatActivity activity, String[] permissions) {
        return new PermissionRequestRunnable(activity, permissions);
    }

    @Override
    public void run() {
        PermissionCompatActivity.requestPermissionsAndMark(activity, permissions);
    }
}
