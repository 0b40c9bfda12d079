/*
 * A Runnable that captures a preview controller, a PatchedWorldEntity and a
 * PreviewCompleteCallback. When run, it passes all three to
 * PuzzlePreviewController._lambda$null$8.
 */
package com.renvozo.puzzle.core;

import com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity;

final class PatchedWorldRefreshTask implements Runnable {

    private final PuzzlePreviewController controller;
    private final PatchedWorldEntity entity;
    private final PuzzlePreviewController.PreviewCompleteCallback listener;

    private PatchedWorldRefreshTask(PuzzlePreviewController controller, PatchedWorldEntity entity, PuzzlePreviewController.PreviewCompleteCallback listener) {
        this.controller = controller;
        this.entity = entity;
        this.listener = listener;
    }

    /**
     * The private constructor leaves this factory as the only way to build the task, and all three
     * values stay fixed afterwards.
     */
    public static Runnable create(PuzzlePreviewController controller, PatchedWorldEntity entity, PuzzlePreviewController.PreviewCompleteCallback listener) {
        return new PatchedWorldRefreshTask(controller, entity, listener);
    }

    @Override
    public void run() {
        PuzzlePreviewController._lambda$null$8(controller, entity, listener);
    }
}
