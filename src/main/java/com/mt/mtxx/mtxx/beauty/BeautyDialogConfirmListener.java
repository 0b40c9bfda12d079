package com.mt.mtxx.mtxx.beauty;

import android.content.DialogInterface;

/**
 * Stateless shared instance. Every button click, with its which value, goes to onDiscardRefused.
 */
final class BeautyDialogConfirmListener implements DialogInterface.OnClickListener {
  private static final BeautyDialogConfirmListener instance = new BeautyDialogConfirmListener();

  private BeautyDialogConfirmListener() {
  }

  public static DialogInterface.OnClickListener getInstance() {
    return instance;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    BeautyMainActivity.onDiscardRefused(dialog, which);
  }
}
