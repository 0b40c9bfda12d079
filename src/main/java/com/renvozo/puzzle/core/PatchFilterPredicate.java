/*
 * A PatchFilter whose accept answer for each VisualPatch comes from
 * PuzzlePreviewController._lambda$new$0.
 */
package com.renvozo.puzzle.core;

import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchFilter;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.VisualPatch;

final class PatchFilterPredicate implements PatchFilter {

    /**
     * The filter holds no state, so one shared instance from getInstance serves every caller, and
     * the private constructor keeps it the only one.
     */
    private static final PatchFilterPredicate INSTANCE = new PatchFilterPredicate();

    @Override
    public boolean accept(VisualPatch patch) {
        return PuzzlePreviewController._lambda$new$0(patch);
    }

    public static PatchFilter getInstance() {
        return INSTANCE;
    }

    private PatchFilterPredicate() {
    }
}
