/*
 * Completion callback for PuzzlePreviewController. It captures a PatchedWorldEntity when it is
 * created and passes it to ActivityPuzzle.applyPatchedWorld once the preview reports completion,
 * so the entity is applied only after that point.
 */
package com.renvozo.puzzle;

import com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity;
import com.renvozo.puzzle.core.PuzzlePreviewController;

final class PreviewPatchCallback
        implements PuzzlePreviewController.PreviewCompleteCallback {
    private final ActivityPuzzle activity;
    private final PatchedWorldEntity entity;

    private PreviewPatchCallback(ActivityPuzzle activity, PatchedWorldEntity entity) {
        this.activity = activity;
        this.entity = entity;
    }

    public static PuzzlePreviewController.PreviewCompleteCallback create(ActivityPuzzle activity, PatchedWorldEntity entity) {
        return new PreviewPatchCallback(activity, entity);
    }

    @Override
    public void onComplete() {
        activity.applyPatchedWorld(entity);
    }
}
