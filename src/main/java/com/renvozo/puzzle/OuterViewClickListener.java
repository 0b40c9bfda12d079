/*
 * View click listener bound to one PuzzlePosterMaterialFragment. Every click is passed, with the
 * clicked view, to that fragment's onOuterViewClick, so the fragment needs no listener code of its
 * own.
 */
package com.renvozo.puzzle;

import android.view.View;

final class OuterViewClickListener
        implements View.OnClickListener {
    private final PuzzlePosterMaterialFragment owner;

    private OuterViewClickListener(PuzzlePosterMaterialFragment fragment) {
        owner = fragment;
    }

    public static View.OnClickListener create(PuzzlePosterMaterialFragment fragment) {
        return new OuterViewClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        owner.onOuterViewClick(view);
    }
}
