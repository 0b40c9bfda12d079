/*
 * Runnable that keeps a BeautyMainActivity$9 instance and, whenever run, passes it to
 * BeautyMainActivity$9.access$1400.
 */
package com.mt.mtxx.mtxx.beauty;

final class BeautyMainActivityNineTask implements Runnable {
  private final BeautyMainActivity$9 owner;

  private BeautyMainActivityNineTask(BeautyMainActivity$9 owner) {
    this.owner = owner;
  }

  public static Runnable create(BeautyMainActivity$9 owner) {
    return new BeautyMainActivityNineTask(owner);
  }

  @Override public void run() {
    BeautyMainActivity$9.access$1400(owner);
  }
}
