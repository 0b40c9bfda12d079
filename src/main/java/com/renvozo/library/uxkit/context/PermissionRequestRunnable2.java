/*
 * Runnable that binds an activity to a permissions array, so that
 * PermissionCompatActivity.requestPermissionsInternal can run later from code that accepts only a
 * Runnable; run passes both stored values through unchanged.
 */
package com.renvozo.library.uxkit.context;

final class PermissionRequestRunnable2 implements Runnable {
    private final PermissionCompatActivity activity;
    private final String[]                 permissions;

    public static Runnable create(PermissionCompatActivity activity, String[] permissions) {
        return new PermissionRequestRunnable2(activity, permissions);
    }

    private PermissionRequestRunnable2(PermissionCompatActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void run() {
        PermissionCompatActivity.requestPermissionsInternal(activity, permissions);
    }
}
