/*
 * Dismiss listener bound to one BeautyMainActivity and keeping no other state. Each dismissal
 * passes that activity and the dismissed dialog to BeautyMainActivity.DismissHandler.access$1400.
 */
package com.mt.mtxx.mtxx.beauty;

import android.content.DialogInterface;

final class BeautyDismissListener implements DialogInterface.OnDismissListener {
  private final BeautyMainActivity activity;

  private BeautyDismissListener(BeautyMainActivity activity) {
    this.activity = activity;
  }

  public static DialogInterface.OnDismissListener create(BeautyMainActivity activity) {
    return new BeautyDismissListener(activity);
  }

  @Override public void onDismiss(DialogInterface dialog) {
    BeautyMainActivity.DismissHandler.access$1400(activity, dialog);
  }
}
