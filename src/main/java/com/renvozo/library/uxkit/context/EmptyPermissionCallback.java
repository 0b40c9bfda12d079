/*
 * A no-op PermissionCallback. The result, denial and grant callbacks do nothing, while canRequest
 * and shouldShowRationale both return true, so a caller that consults it always proceeds and
 * always shows the rationale.
 */
package com.renvozo.library.uxkit.context;

public class EmptyPermissionCallback implements PermissionCallback {
    @Override
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {}

    @Override
    public boolean canRequest() {
        return true;
    }

    @Override
    public void onPermissionsDenied(String[] permissions) {}

    @Override
    public boolean shouldShowRationale(String[] permissions) {
        return true;
    }

    @Override
    public void onPermissionsGranted(String[] permissions) {}
}
