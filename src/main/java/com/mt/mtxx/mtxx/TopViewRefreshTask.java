package com.mt.mtxx.mtxx;

/**
 * Holds one activity and forwards every run to access$2000 with it.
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
    TopViewActivity.access$2000(activity);
  }
}
