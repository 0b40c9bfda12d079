package com.mt.mtxx.mtxx;

/**
 * Stateless, so one shared instance serves every post. Each run calls startPushAndFetchWhiteList.
 */
final class TopViewStartupTask implements Runnable {
  private static final TopViewStartupTask instance = new TopViewStartupTask();

  private TopViewStartupTask() {
  }

  public static Runnable getInstance() {
    return instance;
  }

  @Override public void run() {
    TopViewActivity.startPushAndFetchWhiteList();
  }
}
