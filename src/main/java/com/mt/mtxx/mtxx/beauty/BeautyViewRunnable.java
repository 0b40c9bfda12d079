/*
 * Runnable that fixes a HighLightTipsPopup, a view and x, y integers at creation. When run, it
 * passes all four to BeautyMainActivity.access$4400; the coordinates are those given to create,
 * even if the view has moved since.
 */
package com.mt.mtxx.mtxx.beauty;

import android.view.View;

import com.renvozo.meitupic.modularbeautify.HighLightTipsPopup;

final class BeautyViewRunnable implements Runnable {
  private final HighLightTipsPopup presenter;
  private final View view;
private final int x;
private final int y;

  private BeautyViewRunnable(HighLightTipsPopup presenter, View view, int x, int y) {
    this.presenter = presenter;
    this.view = view;
    this.x = x;
    this.y = y;
  }

  public static Runnable create(HighLightTipsPopup presenter, View view, int x, int y) {
    return new BeautyViewRunnable(presenter, view, x, y);
  }

  @Override public void run() {
    BeautyMainActivity.access$4400(presenter, view, x, y);
  }
}
