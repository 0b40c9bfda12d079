/*
 * A Runnable that holds a preview controller and, when run, calls onPuzzleProcessFailed on it.
 */
package com.renvozo.puzzle.core;

final class ProcessFailedTask implements Runnable {

    private final PuzzlePreviewController controller;

    private ProcessFailedTask(PuzzlePreviewController controller) {
        this.controller = controller;
    }

    /**
     * This gives code that only accepts a Runnable a way to report the failure on the controller.
     */
    public static Runnable create(PuzzlePreviewController controller) {
        return new ProcessFailedTask(controller);
    }

    @Override
    public void run() {
        controller.onPuzzleProcessFailed();
    }
}
