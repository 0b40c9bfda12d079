package com.renvozo.puzzle;

import android.view.View;

/**
 * Forwards each click to the fragment's onOuterViewClick, passing the clicked view unchanged.
 */
final class OuterViewClickListener
        implements View.OnClickListener {
    private final PuzzleMaterialFragment3 owner;

    private OuterViewClickListener(PuzzleMaterialFragment3 fragment) {
        owner = fragment;
    }

    public static View.OnClickListener create(PuzzleMaterialFragment3 fragment) {
        return new OuterViewClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        owner.onOuterViewClick(view);
    }
}
