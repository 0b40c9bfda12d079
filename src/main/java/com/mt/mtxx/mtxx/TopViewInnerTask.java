/*
 * Runnable that keeps a TopViewActivity$1 and, on each run, passes it to
 * TopViewActivity$1.access$1400.
 */
package com.mt.mtxx.mtxx;

final class TopViewInnerTask implements Runnable {
  private final TopViewActivity$1 owner;

  private TopViewInnerTask(TopViewActivity$1 owner) {
    this.owner = owner;
  }

  public static Runnable create(TopViewActivity$1 owner) {
    return new TopViewInnerTask(owner);
  }

  @Override public void run() {
    TopViewActivity$1.access$1400(owner);
  }
}
