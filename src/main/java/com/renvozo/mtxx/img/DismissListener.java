/*
 * Dismiss listener that ties an activity to a dialog and, when the dialog is dismissed, passes
 * both to IMGMainActivity.MainHandler.onDismissed.
 */
package com.renvozo.mtxx.img;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {

    private final IMGMainActivity activity;

    private DismissListener(final IMGMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Builds a new instance on each call, so each dialog keeps its own activity reference.
     */
    public static DialogInterface.OnDismissListener create(final IMGMainActivity activity) {
        return new DismissListener(activity);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        IMGMainActivity.MainHandler.onDismissed(this.activity, dialog);
    }

}
