/*
 * Dialog click adapter that wraps one task and forwards it, with the dialog and the button index,
 * to IMGMainActivity.onRunnableClick; it holds no activity reference, only the task.
 */
package com.renvozo.mtxx.img;

import android.content.DialogInterface;

final class RunnableClickListener implements DialogInterface.OnClickListener {

    private final Runnable action;

    private RunnableClickListener(final Runnable action) {
        this.action = action;
    }

    public static DialogInterface.OnClickListener create(final Runnable action) {
        return new RunnableClickListener(action);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        IMGMainActivity.onRunnableClick(this.action, dialog, which);
    }
}
