/*
 * A Runnable that captures a preview controller, one PosterPhotoPatch, a FilterEntity and a flag.
 * When run, it passes all four in the same order to
 * PuzzlePreviewController._lambda$applyFilterImpl$2.
 */
package com.renvozo.puzzle.core;

import com.renvozo.meitupic.materialcenter.core.entities.FilterEntity;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PosterPhotoPatch;

final class FilterApplyTask implements Runnable {

    private final PuzzlePreviewController controller;
    private final PosterPhotoPatch patch;
    private final FilterEntity filter;
    private final boolean applyFlag;

    /**
     * The private constructor leaves create as the only factory. The fields are final, so a task
     * always applies the patch and filter it was built with.
     */
    private FilterApplyTask(PuzzlePreviewController controller, PosterPhotoPatch patch, FilterEntity filter, boolean applyFlag) {
        super();
        this.controller = controller;
        this.patch = patch;
        this.filter = filter;
        this.applyFlag = applyFlag;
    }

    public static Runnable create(PuzzlePreviewController controller, PosterPhotoPatch patch, FilterEntity filter, boolean applyFlag) {
        return new FilterApplyTask(controller, patch, filter, applyFlag);
    }

    @Override
    public void run() {
        PuzzlePreviewController._lambda$applyFilterImpl$2(controller, patch, filter, applyFlag);
    }
}
