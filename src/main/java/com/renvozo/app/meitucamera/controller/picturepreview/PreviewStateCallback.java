/*
 * Adapts a PicturePreviewController into the render thread's MTRenderState listener. The factory
 * returns only the interface type, and the controller is held for this object's whole life.
 */
package com.renvozo.app.meitucamera.controller.picturepreview;

import com.renvozo.render.MTRenderThread;

final class PreviewStateCallback implements MTRenderThread.MTRenderState {

    private final PicturePreviewController controller;

    private PreviewStateCallback(PicturePreviewController controller) {
        this.controller = controller;
    }

    public static MTRenderThread.MTRenderState create(PicturePreviewController controller) {
        return new PreviewStateCallback(controller);
    }
}
