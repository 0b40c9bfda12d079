/*
 * Dialog click listener that holds only a Runnable and no activity. Each click passes that
 * Runnable, the dialog and the which button index to BeautyMainActivity.access$4900.
 */
package com.mt.mtxx.mtxx.beauty;

import android.content.DialogInterface;

final class BeautyRunnableClickListener implements DialogInterface.OnClickListener {
  private final Runnable action;

  private BeautyRunnableClickListener(Runnable action) {
    this.action = action;
  }

  public static DialogInterface.OnClickListener create(Runnable action) {
    return new BeautyRunnableClickListener(action);
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    BeautyMainActivity.access$4900(action, dialog, which);
  }
}
