/*
 * A Runnable that holds a preview controller, a background entity and a flag. When run, it passes
 * all three unchanged to PuzzlePreviewController._lambda$applyBackgroundOnPreview$1.
 */
package com.renvozo.puzzle.core;

import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleBackgroundEntity;

final class BackgroundApplyTask implements Runnable {

    private final PuzzlePreviewController controller;
    private final NewPuzzleBackgroundEntity background;
    private final boolean applyFlag;

    /**
     * The constructor is private, so create is the only way to build one, and every field is fixed
     * at that point.
     */
    private BackgroundApplyTask(PuzzlePreviewController controller, NewPuzzleBackgroundEntity background, boolean applyFlag) {
        this.controller = controller;
        this.background = background;
        this.applyFlag = applyFlag;
    }

    public static Runnable create(PuzzlePreviewController controller, NewPuzzleBackgroundEntity background, boolean applyFlag) {
        return new BackgroundApplyTask(controller, background, applyFlag);
    }

    @Override
    public void run() {
        PuzzlePreviewController._lambda$applyBackgroundOnPreview$1(controller, background, applyFlag);
    }
}
