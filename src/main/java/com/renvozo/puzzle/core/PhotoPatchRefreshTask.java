/*
 * A Runnable that holds only a preview controller. When run, it passes that controller to
 * PuzzlePreviewController._lambda$replaceBitmapOnPhotoPatchView$4.
 */
package com.renvozo.puzzle.core;

final class PhotoPatchRefreshTask implements Runnable {

    private final PuzzlePreviewController controller;

    private PhotoPatchRefreshTask(PuzzlePreviewController controller) {
        this.controller = controller;
    }

    /**
     * No bitmap is captured, so the callee works from whatever state the controller holds when run
     * executes.
     */
    public static Runnable create(PuzzlePreviewController controller) {
        return new PhotoPatchRefreshTask(controller);
    }

    @Override
    public void run() {
        PuzzlePreviewController._lambda$replaceBitmapOnPhotoPatchView$4(controller);
    }
}
