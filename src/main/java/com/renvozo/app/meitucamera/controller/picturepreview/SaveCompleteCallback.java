/*
 * Adapts the renderer's save-complete callback to PicturePreviewController: when MTRenderer
 * reports a finished save, the NativeBitmap it hands over goes unchanged to the controller's
 * onSaveComplete.
 */
package com.renvozo.app.meitucamera.controller.picturepreview;

import com.renvozo.core.openglView.MTRenderer;
import com.renvozo.core.types.NativeBitmap;

final class SaveCompleteCallback implements MTRenderer.SaveComplete {

    private final PicturePreviewController controller;



    public static MTRenderer.SaveComplete create(final PicturePreviewController controller) {
        return new SaveCompleteCallback(controller);
    }

    private SaveCompleteCallback(final PicturePreviewController controller) {
        this.controller = controller;
    }

    @Override
    public void complete(final NativeBitmap bitmap){
        controller.onSaveComplete(bitmap);
    }

}
