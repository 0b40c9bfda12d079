/*
 * A Runnable that captures a preview controller and an int index. When run, it passes both to
 * PuzzlePreviewController._lambda$null$5.
 */
package com.renvozo.puzzle.core;

final class IndexedTask implements Runnable {

    private final PuzzlePreviewController controller;
    private final int index;

    private IndexedTask(PuzzlePreviewController controller, int index) {
        this.controller = controller;
        this.index = index;
    }

    /**
     * The index is stored as given, with no range check here.
     */
    public static Runnable create(PuzzlePreviewController controller, int index) {
        return new IndexedTask(controller, index);
    }

    @Override
    public void run() {
        PuzzlePreviewController._lambda$null$5(controller, index);
    }
}
