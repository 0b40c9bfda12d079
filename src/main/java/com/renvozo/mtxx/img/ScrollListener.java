/*
 * Scroll listener for MTHorizontalScrollView that passes each reported visible id, with the stored
 * activity, to IMGMainActivity.onScrolled.
 */
package com.renvozo.mtxx.img;

import com.renvozo.tips.widget.MTHorizontalScrollView;

final class ScrollListener implements MTHorizontalScrollView.OnScrollListener {

    private final IMGMainActivity activity;

    private ScrollListener(final IMGMainActivity activity) {
        this.activity = activity;
    }

    public static MTHorizontalScrollView.OnScrollListener create(final IMGMainActivity activity) {
        return new ScrollListener(activity);
    }

    @Override
    public void onScrollChanged(final int currentVisibleId) {
        // The id is passed on as received; no range or change check happens here.
        IMGMainActivity.onScrolled(this.activity, currentVisibleId);
    }
}
