/*
 * Single shared Runnable with no fields; each run calls the static TopViewActivity.access$2100.
 */
package com.mt.mtxx.mtxx;

final class TopViewResetTask implements Runnable {
  private static final TopViewResetTask instance = new TopViewResetTask();

  private TopViewResetTask() {
  }

  public static Runnable getInstance() {
    return instance;
  }

  @Override public void run() {
    TopViewActivity.access$2100();
  }
}
