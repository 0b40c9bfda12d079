/*
 * Deferred horizontal placement for a right-aligned bubble with edge clamping enabled.
 * TipsView.updatePosition posts it when the bubble's width is still 0 because layout has not
 * finished. It then recomputes translationX once the real width is known.
 */
package com.renvozo.tips;

import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.tips.entity.MTTipsLocation;

final class ClampOffsetRunnable implements Runnable {
    private final TipsView tipsView;
    private final MTTipsLocation location;

    private ClampOffsetRunnable(final TipsView tipView, final MTTipsLocation location) {
        this.tipsView = tipView;
        this.location = location;
    }

    public static Runnable create(final TipsView tipsView, final MTTipsLocation location) {
        return new ClampOffsetRunnable(tipsView, location);
    }

    @Override
    public void run() {
        // 矫正X轴值，防止其显示不完整
        if ((location.getHorizontalLocation() + tipsView.tipView.getWidth()) > DensityUtil.getScreenWidth()) {
            // Example: screen width 1080, x 1000 and width 200 give 1200 > 1080, so translationX
            // becomes 880 and the bubble's right edge sits exactly on the screen edge.
            tipsView.tipView.setTranslationX(DensityUtil.getScreenWidth() - tipsView.tipView.getWidth());
        } else {
            tipsView.tipView.setTranslationX(location.getHorizontalLocation());
        }
    }
}
