/*
 * Completion callback for PuzzlePreviewController. It remembers one PuzzleFrame chosen at creation
 * time and reports it to ActivityPuzzle.onFrameSelected only after the preview work signals
 * completion.
 */
package com.renvozo.puzzle;

import com.renvozo.puzzle.core.PuzzleFrame;
import com.renvozo.puzzle.core.PuzzlePreviewController;

final class PreviewFrameCallback
        implements PuzzlePreviewController.PreviewCompleteCallback {
    private final ActivityPuzzle activity;
    private final PuzzleFrame frame;

    private PreviewFrameCallback(ActivityPuzzle activity, PuzzleFrame frame) {
        this.activity = activity;
        this.frame = frame;
    }

    public static PuzzlePreviewController.PreviewCompleteCallback create(ActivityPuzzle activity, PuzzleFrame frame) {
        return new PreviewFrameCallback(activity, frame);
    }

    @Override
    public void onComplete() {
        activity.onFrameSelected(frame);
    }
}
