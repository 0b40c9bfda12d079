package com.mt.mtxx.mtxx;

/**
 * Holds one activity and opens the home screen from it on every run.
 */
final class TopViewOpenHomeTask implements Runnable {
  private final TopViewActivity activity;

  private TopViewOpenHomeTask(TopViewActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(TopViewActivity activity) {
    return new TopViewOpenHomeTask(activity);
  }

  @Override public void run() {
    activity.openHome();
  }
}
