/*
 * Click listener bound to one BeautyMainActivity; each click sends that activity and the clicked
 * view to BeautyMainActivity.access$4000.
 */
package com.mt.mtxx.mtxx.beauty;

import android.view.View;

final class BeautyClickListener implements View.OnClickListener {
  private final BeautyMainActivity activity;

  private BeautyClickListener(BeautyMainActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(BeautyMainActivity activity) {
    return new BeautyClickListener(activity);
  }

  @Override public void onClick(View v) {
    BeautyMainActivity.access$4000(activity, v);
  }
}
