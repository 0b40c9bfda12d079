/*
 * Dialog click adapter that carries an activity and two tasks, one for the positive button and one
 * for the negative. Each click hands all of them, plus the dialog and the button index, to
 * IMGMainActivity.onDualClick.
 */
package com.renvozo.mtxx.img;

import android.content.DialogInterface;

final class DualRunnableClickListener implements DialogInterface.OnClickListener {

    private final IMGMainActivity activity;

    private final Runnable onPositive;

    private final Runnable onNegative;

    private DualRunnableClickListener(final IMGMainActivity activity, final Runnable onPositive, final Runnable onNegative) {
        this.activity = activity;
        this.onPositive = onPositive;
        this.onNegative = onNegative;
    }

    public static DialogInterface.OnClickListener create(final IMGMainActivity activity, final Runnable onPositive, final Runnable onNegative) {
        return new DualRunnableClickListener(activity, onPositive, onNegative);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // This class never checks which itself; the static handler picks the task to run.
        IMGMainActivity.onDualClick(this.activity, this.onPositive, this.onNegative, dialog, which);
    }
}
