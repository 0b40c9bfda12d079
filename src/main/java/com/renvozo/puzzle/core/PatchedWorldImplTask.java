/*
 * A Runnable that captures a preview controller, a flag, a PatchedWorldEntity and a
 * PreviewCompleteCallback. When run, it passes them in that order to
 * PuzzlePreviewController._lambda$applyPatchedWorldImpl$9.
 */
package com.renvozo.puzzle.core;

import com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity;

final class PatchedWorldImplTask implements Runnable {

    private final PuzzlePreviewController controller;
    private final boolean applyFlag;
    private final PatchedWorldEntity entity;
    private final PuzzlePreviewController.PreviewCompleteCallback listener;

    private PatchedWorldImplTask(PuzzlePreviewController controller, boolean applyFlag, PatchedWorldEntity entity, PuzzlePreviewController.PreviewCompleteCallback listener) {
        this.controller = controller;
        this.applyFlag = applyFlag;
        this.entity = entity;
        this.listener = listener;
    }

    /**
     * The argument order here, with the flag before the entity, differs from PatchedWorldApplyTask
     * and PatchedWorldRefreshTask. Callers must match it.
     */
    public static Runnable create(PuzzlePreviewController controller, boolean applyFlag, PatchedWorldEntity entity, PuzzlePreviewController.PreviewCompleteCallback listener) {
        return new PatchedWorldImplTask(controller, applyFlag, entity, listener);
    }

    @Override
    public void run() {
        PuzzlePreviewController._lambda$applyPatchedWorldImpl$9(controller, applyFlag, entity, listener);
    }
}
