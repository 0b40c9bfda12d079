/*
 * Completion callback for PuzzlePreviewController. It captures an activity, a background entity
 * and a boolean at creation. When the preview finishes, it applies that background through
 * ActivityPuzzle.applyBackground.
 */
package com.renvozo.puzzle;

import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleBackgroundEntity;
import com.renvozo.puzzle.core.PuzzlePreviewController;

final class PreviewBackgroundCallback
        implements PuzzlePreviewController.PreviewCompleteCallback {
    private final ActivityPuzzle activity;
    private final NewPuzzleBackgroundEntity entity;
    /**
     * Passed through unchanged as the second argument of applyBackground and not read anywhere
     * else here.
     */
    private final boolean flag;

    private PreviewBackgroundCallback(ActivityPuzzle activity, NewPuzzleBackgroundEntity entity, boolean flag) {
        this.activity = activity;
        this.entity = entity;
        this.flag = flag;
    }

    public static PuzzlePreviewController.PreviewCompleteCallback create(ActivityPuzzle activity, NewPuzzleBackgroundEntity entity, boolean flag) {
        return new PreviewBackgroundCallback(activity, entity, flag);
    }

    @Override
    public void onComplete() {
        activity.applyBackground(entity, flag);
    }
}
