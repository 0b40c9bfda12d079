/*
 * A Runnable that captures a preview controller and a MarginLayoutParams object. When run, it
 * passes both to PuzzlePreviewController._lambda$null$6.
 */
package com.renvozo.puzzle.core;

import android.view.ViewGroup;

final class MarginLayoutTask implements Runnable {

    private final PuzzlePreviewController controller;
    private final ViewGroup.MarginLayoutParams params;

    private MarginLayoutTask(PuzzlePreviewController controller, ViewGroup.MarginLayoutParams params) {
        this.controller = controller;
        this.params = params;
    }

    /**
     * The params object is held by reference, so changes made to it before run executes are what
     * the callee sees.
     */
    public static Runnable create(PuzzlePreviewController controller, ViewGroup.MarginLayoutParams params) {
        return new MarginLayoutTask(controller, params);
    }

    @Override
    public void run() {
        PuzzlePreviewController._lambda$null$6(controller, params);
    }
}
