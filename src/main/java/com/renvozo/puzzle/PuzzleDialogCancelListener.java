/*
 * Shared, stateless dialog cancel listener. Because it carries no fields, one static instance
 * serves every dialog, and each cancel is forwarded to the static
 * ActivityPuzzle.handleDialogCancel.
 */
package com.renvozo.puzzle;

import android.content.DialogInterface;

final class PuzzleDialogCancelListener
        implements DialogInterface.OnCancelListener {
    private static final PuzzleDialogCancelListener INSTANCE =
            new PuzzleDialogCancelListener();

    private PuzzleDialogCancelListener() {
    }

    public static DialogInterface.OnCancelListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ActivityPuzzle.handleDialogCancel(dialog);
    }
}
