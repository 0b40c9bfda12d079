/*
 * Runnable capturing a BeautyMainActivity$1 and a PopIcon when created; running it passes both to
 * BeautyMainActivity$1.access$1400, so the icon used is the one captured at creation.
 */
package com.mt.mtxx.mtxx.beauty;

import com.renvozo.pushagent.bean.PopIcon;

final class BeautyPopIconTask implements Runnable {
  private final BeautyMainActivity$1 owner;
private final PopIcon icon;

  private BeautyPopIconTask(BeautyMainActivity$1 owner, PopIcon icon) {
    this.owner = owner;
    this.icon = icon;
  }

  public static Runnable create(BeautyMainActivity$1 owner, PopIcon icon) {
    return new BeautyPopIconTask(owner, icon);
  }

  @Override public void run() {
    BeautyMainActivity$1.access$1400(owner, icon);
  }
}
