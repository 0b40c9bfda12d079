/*
 * A Runnable that holds only a preview controller. When run, it passes that controller to
 * PuzzlePreviewController._lambda$reloadPatchedWorldBackground$10.
 */
package com.renvozo.puzzle.core;

final class BackgroundReloadTask implements Runnable {

    private final PuzzlePreviewController controller;

    private BackgroundReloadTask(PuzzlePreviewController controller) {
        this.controller = controller;
    }

    /**
     * No other state is captured, so the reload works from whatever the controller holds when run
     * executes.
     */
    public static Runnable create(PuzzlePreviewController controller) {
        return new BackgroundReloadTask(controller);
    }

    @Override
    public void run() {
        PuzzlePreviewController._lambda$reloadPatchedWorldBackground$10(controller);
    }
}
