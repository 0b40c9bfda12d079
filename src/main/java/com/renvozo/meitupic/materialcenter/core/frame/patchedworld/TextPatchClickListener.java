/*
 * Click listener binding one TextPatch to its PatchedWorldView; each click forwards the view, that
 * patch and the clicked View to the static PatchedWorldView.handleTextPatchClick, and outside the
 * class create is the only way to build one.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.view.View;

/**
 * Text block click listener.
 */
final class TextPatchClickListener implements View.OnClickListener {

    private final PatchedWorldView view;
    private final TextPatch patch;

    private TextPatchClickListener(PatchedWorldView view, TextPatch patch) {
        this.view = view;
        this.patch = patch;
    }

    public static View.OnClickListener create(PatchedWorldView view, TextPatch patch) {
        return new TextPatchClickListener(view, patch);
    }

    @Override
    public void onClick(View v) {
        PatchedWorldView.handleTextPatchClick(this.view, this.patch, v);
    }
}
