/*
 * Adapts a dialog click into a static call on ActivityCamera. It passes the camera captured at
 * creation along with the dialog and the clicked button index, all unchanged.
 */
package com.renvozo.app.meitucamera;

import android.content.DialogInterface;

final class CameraDialogClickListener implements DialogInterface.OnClickListener {
    private final ActivityCamera camera;

    private CameraDialogClickListener(ActivityCamera camera) {
        this.camera = camera;
    }

    public static DialogInterface.OnClickListener create(ActivityCamera camera) {
        return new CameraDialogClickListener(camera);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ActivityCamera.onCameraDialogClick(camera, dialogInterface, i);
    }
}
