/*
 * Single shared cancel listener with no fields; each cancel passes only the dialog, with no
 * activity reference, to BeautyMainActivity.access$5000.
 */
package com.mt.mtxx.mtxx.beauty;

import android.content.DialogInterface;

final class BeautyOnCancelListener implements DialogInterface.OnCancelListener {
  private static final BeautyOnCancelListener instance = new BeautyOnCancelListener();

  private BeautyOnCancelListener() {
  }

  public static DialogInterface.OnCancelListener getInstance() {
    return instance;
  }

  @Override public void onCancel(DialogInterface dialog) {
    BeautyMainActivity.access$5000(dialog);
  }
}
