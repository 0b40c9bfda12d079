/*
 * Runnable holding a BeautyMainActivity; each run passes it to BeautyMainActivity$1.access$1800, a
 * method of BeautyMainActivity$1 rather than of the activity class.
 */
package com.mt.mtxx.mtxx.beauty;

final class BeautyDelayedTask implements Runnable {
  private final BeautyMainActivity activity;

  private BeautyDelayedTask(BeautyMainActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(BeautyMainActivity activity) {
    return new BeautyDelayedTask(activity);
  }

  @Override public void run() {
    BeautyMainActivity$1.access$1800(activity);
  }
}
