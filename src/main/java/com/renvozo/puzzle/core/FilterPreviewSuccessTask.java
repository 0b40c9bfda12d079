/*
 * A Runnable that captures a preview controller and a Bitmap. When run, it passes both to
 * PuzzlePreviewController._lambda$onFilterPreviewProcessSuccess$3.
 */
package com.renvozo.puzzle.core;

import android.graphics.Bitmap;

final class FilterPreviewSuccessTask implements Runnable {

    private final PuzzlePreviewController controller;
    private final Bitmap bitmap;

    private FilterPreviewSuccessTask(PuzzlePreviewController controller, Bitmap bitmap) {
        this.controller = controller;
        this.bitmap = bitmap;
    }

    /**
     * The bitmap reference is held as given until run executes, and the same object is handed on.
     */
    public static Runnable create(PuzzlePreviewController controller, Bitmap bitmap) {
        return new FilterPreviewSuccessTask(controller, bitmap);
    }

    @Override
    public void run() {
        PuzzlePreviewController._lambda$onFilterPreviewProcessSuccess$3(controller, bitmap);
    }
}
