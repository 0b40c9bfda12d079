package com.mt.mtxx.mtxx.beauty;

import com.renvozo.tips.widget.MTHorizontalScrollView;

/**
 * Forwards the new tab index from every scroll change, together with the held activity, to
 * onMenuScrolled.
 */
final class BeautyScrollListener implements MTHorizontalScrollView.OnScrollChangedListener {
  private final BeautyMainActivity activity;

  private BeautyScrollListener(BeautyMainActivity activity) {
    this.activity = activity;
  }

  public static MTHorizontalScrollView.OnScrollChangedListener create(BeautyMainActivity activity) {
    return new BeautyScrollListener(activity);
  }

  @Override public void onScrollChanged(int mCurrentTabIndex) {
    BeautyMainActivity.onMenuScrolled(activity, mCurrentTabIndex);
  }
}
