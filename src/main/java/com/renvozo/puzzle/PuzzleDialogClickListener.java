/*
 * Shared, stateless dialog click listener. It keeps one static instance and forwards every dialog
 * and button value, unchanged, to the static ActivityPuzzle.handleDialogClick.
 */
package com.renvozo.puzzle;

import android.content.DialogInterface;

final class PuzzleDialogClickListener
        implements DialogInterface.OnClickListener {
    private static final PuzzleDialogClickListener INSTANCE =
            new PuzzleDialogClickListener();

    private PuzzleDialogClickListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityPuzzle.handleDialogClick(dialog, which);
    }
}
