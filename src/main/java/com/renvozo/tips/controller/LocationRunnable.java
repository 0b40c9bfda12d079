/*
 * Task posted by prepareAnchorLocation that records the anchor's bubble position after layout.
 * ShowTipsRunnable then prefers that cached value.
 */
package com.renvozo.tips.controller;

final class LocationRunnable implements Runnable {
    private final AbstractTipsController controller;

    private LocationRunnable(AbstractTipsController controller) {
        this.controller = controller;
    }

    public static Runnable create(AbstractTipsController controller) {
        return new LocationRunnable(controller);
    }

    @Override
    public void run() {
        // If findViews found no anchor, computeLocation returns null, and ShowTipsRunnable falls
        // back to a live computation.
        controller.anchorLocation = controller.computeLocation(controller.anchorView);
    }
}
