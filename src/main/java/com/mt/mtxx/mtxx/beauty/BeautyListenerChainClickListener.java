package com.mt.mtxx.mtxx.beauty;

import android.content.DialogInterface;

/**
 * Carries an inner dialog click listener along with the activity. Each click passes both, plus the
 * dialog and button index, to onDiscardConfirmed.
 */
final class BeautyListenerChainClickListener implements DialogInterface.OnClickListener {
  private final BeautyMainActivity activity;
private final DialogInterface.OnClickListener listener;

  private BeautyListenerChainClickListener(BeautyMainActivity activity, DialogInterface.OnClickListener listener) {
    this.activity = activity;
    this.listener = listener;
  }

  public static DialogInterface.OnClickListener create(BeautyMainActivity activity, DialogInterface.OnClickListener listener) {
    return new BeautyListenerChainClickListener(activity, listener);
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    BeautyMainActivity.onDiscardConfirmed(activity, listener, dialog, which);
  }
}
