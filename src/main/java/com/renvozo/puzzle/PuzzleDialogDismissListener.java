/*
 * Dialog button click listener tied to a single ActivityPuzzle instance. Each click passes both
 * the dialog and the button value to that activity's handleDialogDismiss method.
 */
package com.renvozo.puzzle;

import android.content.DialogInterface;

final class PuzzleDialogDismissListener
        implements DialogInterface.OnClickListener {
    private final ActivityPuzzle activity;

    private PuzzleDialogDismissListener(ActivityPuzzle activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(ActivityPuzzle activity) {
        return new PuzzleDialogDismissListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.handleDialogDismiss(dialog, which);
    }
}
