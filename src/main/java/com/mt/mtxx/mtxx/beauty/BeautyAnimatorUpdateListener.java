/*
 * Animator update listener that captures a view and an alpha value at creation. On every animation
 * frame it passes both, with the running ValueAnimator, to BeautyMainActivity.access$4100; the
 * captured alpha stays fixed across frames.
 */
package com.mt.mtxx.mtxx.beauty;

import android.animation.ValueAnimator;
import android.view.View;

final class BeautyAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  private final View view;
private final float alpha;

  private BeautyAnimatorUpdateListener(View view, float alpha) {
    this.view = view;
    this.alpha = alpha;
  }

  public static ValueAnimator.AnimatorUpdateListener create(View view, float alpha) {
    return new BeautyAnimatorUpdateListener(view, alpha);
  }

  @Override public void onAnimationUpdate(ValueAnimator animation) {
    BeautyMainActivity.access$4100(view, alpha, animation);
  }
}
