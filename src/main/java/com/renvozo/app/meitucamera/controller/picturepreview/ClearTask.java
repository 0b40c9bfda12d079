/*
 * Wraps a PicturePreviewController.ClearHost so that clearing its preview state can be handed to
 * any handler or executor as a Runnable.
 */
package com.renvozo.app.meitucamera.controller.picturepreview;

final class ClearTask implements Runnable {

    private final PicturePreviewController.ClearHost outer;

    public static Runnable create(final PicturePreviewController.ClearHost outer) {
        return new ClearTask(outer);
    }

    private ClearTask(final PicturePreviewController.ClearHost outer) {
        this.outer = outer;
    }

    @Override
    public void run(){
        outer.clearPreviewState();
    }

}
