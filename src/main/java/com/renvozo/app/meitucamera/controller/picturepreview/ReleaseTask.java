/*
 * Defers PicturePreviewController.releaseResources behind a Runnable, so the release can be posted
 * to whatever thread or queue the caller chooses.
 */
package com.renvozo.app.meitucamera.controller.picturepreview;

final class ReleaseTask implements Runnable {

    private final PicturePreviewController controller;

    public static Runnable create(final PicturePreviewController controller) {
        return new ReleaseTask(controller);
    }

    private ReleaseTask(final PicturePreviewController controller) {
        this.controller = controller;
    }

    @Override
    public void run(){
        controller.releaseResources();
    }

}
