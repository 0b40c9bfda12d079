/*
 * Runnable holding one TopViewActivity; every run hands that same activity to
 * TopViewActivity.access$1900, however many times it is posted.
 */
package com.mt.mtxx.mtxx;

final class TopViewUpdateTask implements Runnable {
  private final TopViewActivity activity;

  private TopViewUpdateTask(TopViewActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(TopViewActivity activity) {
    return new TopViewUpdateTask(activity);
  }

  @Override public void run() {
    TopViewActivity.access$1900(activity);
  }
}
