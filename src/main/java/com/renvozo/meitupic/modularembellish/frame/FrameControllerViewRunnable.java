/*
 * Captures a controller, a position and a PatchedWorldView so that
 * FramePreviewController.updateWorldView can run later as a Runnable. The position and view passed
 * are the ones given to create. Later changes in the caller's state are not seen by the run.
 */
package com.renvozo.meitupic.modularembellish.frame;

import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorldView;

final class FrameControllerViewRunnable implements Runnable {
    private final FramePreviewController controller;
    private final int position;
    private final PatchedWorldView view;

    private FrameControllerViewRunnable(FramePreviewController controller, int position, PatchedWorldView view) {
        this.controller = controller;
        this.position = position;
        this.view = view;
    }

    public static Runnable create(FramePreviewController controller, int position, PatchedWorldView view) {
        return new FrameControllerViewRunnable(controller, position, view);
    }

    @Override
    public void run() {
        FramePreviewController.updateWorldView(controller, position, view);
    }
}
