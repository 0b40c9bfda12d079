/*
 * Turns a view click into a call to FramePreviewController.onViewClick, with the controller
 * captured at creation and the clicked view. The private constructor makes create the only way to
 * build one.
 */
package com.renvozo.meitupic.modularembellish.frame;

import android.view.View;

final class FrameControllerClickListener implements View.OnClickListener {
    private final FramePreviewController controller;

    private FrameControllerClickListener(FramePreviewController controller) {
        this.controller = controller;
    }

    public static View.OnClickListener create(FramePreviewController controller) {
        return new FrameControllerClickListener(controller);
    }

    @Override
    public void onClick(View v) {
        FramePreviewController.onViewClick(controller, v);
    }
}
