/*
 * Routes a view click to FramePreviewController.onViewTap rather than onViewClick. A view wired
 * with this listener takes the tap path of the controller captured at creation.
 */
package com.renvozo.meitupic.modularembellish.frame;

import android.view.View;

final class FrameControllerTapListener implements View.OnClickListener {
    private final FramePreviewController controller;

    private FrameControllerTapListener(FramePreviewController controller) {
        this.controller = controller;
    }

    public static View.OnClickListener create(FramePreviewController controller) {
        return new FrameControllerTapListener(controller);
    }

    @Override
    public void onClick(View v) {
        FramePreviewController.onViewTap(controller, v);
    }
}
