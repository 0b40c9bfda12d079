/*
 * Deferred horizontal placement for a left-arrow bubble. TipsView.updatePosition posts it while
 * the bubble's width is still 0, so the subtraction below uses the width measured after layout.
 */
package com.renvozo.tips;

import com.renvozo.tips.entity.MTTipsLocation;

final class HorizontalOffsetRunnable implements Runnable {
    private final TipsView tipsView;
    private final MTTipsLocation location;

    private HorizontalOffsetRunnable(final TipsView tipView, final MTTipsLocation location) {
        this.tipsView = tipView;
        this.location = location;
    }

    public static Runnable create(final TipsView tipsView, final MTTipsLocation location) {
        return new HorizontalOffsetRunnable(tipsView, location);
    }

    @Override
    public void run() {
        // Example: x 500 and width 120 give translationX 380, so the bubble's right edge lands on
        // x.
        tipsView.tipView.setTranslationX(location.getHorizontalLocation() - tipsView.tipView.getWidth());
    }
}
