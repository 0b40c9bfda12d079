package com.mt.mtxx.mtxx.beauty;

import android.content.DialogInterface;

/**
 * Stateless shared instance reused across dialogs. Every cancel is passed on to onDiscardCancelled.
 */
final class BeautyDialogCancelListener implements DialogInterface.OnCancelListener {
  private static final BeautyDialogCancelListener instance = new BeautyDialogCancelListener();

  private BeautyDialogCancelListener() {
  }

  public static DialogInterface.OnCancelListener getInstance() {
    return instance;
  }

  @Override public void onCancel(DialogInterface dialog) {
    BeautyMainActivity.onDiscardCancelled(dialog);
  }
}
