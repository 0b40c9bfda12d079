/*
 * A Runnable that starts a media import for one ImageInfo through ActivityLauncherBridge, passing
 * the camera's mode and its selected magazine id and title, and then acts on the returned code.
 * Code 1 reports the pick to analytics, and code 2 posts message 1 to the controller's handler,
 * which shows the too-large toast. Whatever the code, the loading dialog is hidden afterwards.
 */
package com.renvozo.app.meitucamera.controller.album;

import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.app.meitucamera.ActivityCamera;
import com.renvozo.meitupic.bridge.ActivityLauncherBridge;

final class MediaImportTask implements Runnable {

    private final AlbumController controller;

    private final ActivityCamera camera;

    private final ImageInfo info;

    private MediaImportTask(AlbumController controller, ActivityCamera camera, ImageInfo info) {
        this.controller = controller;
        this.camera = camera;
        this.info = info;
    }

    public static Runnable create(AlbumController controller,
                                  ActivityCamera camera, ImageInfo info) {
        return new MediaImportTask(controller, camera, info);
    }

    @Override
    public void run() {
        final int result =
                ActivityLauncherBridge.startMediaImport(camera, info,
                        camera.getMode(), camera.getSelectedMagazineId(),
                        camera.getSelectedMagazineTitle());
        if (result == 1) {
            controller.reportPickPhotoClick();
        } else if (result == 2) {
            // Sent through the handler so that the toast runs on the handler's looper thread
            // rather than on the thread running this task.
            controller.handler.sendEmptyMessage(1);
        }

        controller.hideLoading();
    }
}
