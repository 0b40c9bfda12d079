package com.mt.mtxx.mtxx;

/**
 * Holds one activity and opens the home screen from it on every run.
 */
final class TopViewRefreshTask implements Runnable {
  private final TopViewActivity activity;

  private TopViewRefreshTask(TopViewActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(TopViewActivity activity) {
    return new TopViewRefreshTask(activity);
  }

  @Override public void run() {
    activity.openHome();
  }
}
