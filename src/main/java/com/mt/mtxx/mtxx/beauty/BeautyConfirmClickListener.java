/*
 * Dialog click listener that carries an activity and two Runnables. It runs neither Runnable
 * itself: every click forwards all three, with the dialog and the which button index, to
 * BeautyMainActivity.access$4800. Nothing here checks the Runnables, so they reach that method
 * exactly as passed to create.
 */
package com.mt.mtxx.mtxx.beauty;

import android.content.DialogInterface;

final class BeautyConfirmClickListener implements DialogInterface.OnClickListener {
  private final BeautyMainActivity activity;
private final Runnable positiveAction;
private final Runnable negativeAction;

  private BeautyConfirmClickListener(BeautyMainActivity activity, Runnable positiveAction, Runnable negativeAction) {
    this.activity = activity;
    this.positiveAction = positiveAction;
    this.negativeAction = negativeAction;
  }

  public static DialogInterface.OnClickListener create(BeautyMainActivity activity, Runnable positiveAction, Runnable negativeAction) {
    return new BeautyConfirmClickListener(activity, positiveAction, negativeAction);
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    BeautyMainActivity.access$4800(activity, positiveAction, negativeAction, dialog, which);
  }
}
