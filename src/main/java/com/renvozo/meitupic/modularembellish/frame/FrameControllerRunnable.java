/*
 * Defers FramePreviewController.runPending for one controller, captured at creation, until the
 * Runnable is run.
 */
package com.renvozo.meitupic.modularembellish.frame;

final class FrameControllerRunnable implements Runnable {
    private final FramePreviewController controller;

    private FrameControllerRunnable(FramePreviewController controller) {
        this.controller = controller;
    }

    public static Runnable create(FramePreviewController controller) {
        return new FrameControllerRunnable(controller);
    }

    @Override
    public void run() {
        FramePreviewController.runPending(controller);
    }
}
