package com.mt.mtxx.mtxx;

/**
 * Stateless, so one shared instance serves every post. Each run calls runStaticTask.
 */
final class TopViewStaticTask implements Runnable {
  private static final TopViewStaticTask instance = new TopViewStaticTask();

  private TopViewStaticTask() {
  }

  public static Runnable getInstance() {
    return instance;
  }

  @Override public void run() {
    TopViewActivity.runStaticTask();
  }
}
