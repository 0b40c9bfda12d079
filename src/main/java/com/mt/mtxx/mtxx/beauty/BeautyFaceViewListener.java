package com.mt.mtxx.mtxx.beauty;

import com.renvozo.view.MultiFaceView;

/**
 * Passes long-press start and end as a boolean, with the held activity, to onLongPressChanged.
 */
final class BeautyFaceViewListener implements MultiFaceView.LongPressListener {
  private final BeautyMainActivity activity;

  private BeautyFaceViewListener(BeautyMainActivity activity) {
    this.activity = activity;
  }

  public static MultiFaceView.LongPressListener create(BeautyMainActivity activity) {
    return new BeautyFaceViewListener(activity);
  }

  @Override public void onLongPressChanged(boolean isPressed) {
    BeautyMainActivity.onLongPressChanged(activity, isPressed);
  }
}
