/*
 * Wraps a FrameFragment so its refreshNewMaterialsIndicator call can be queued as a Runnable; run
 * makes just that call, on whatever thread executes the task.
 */
package com.renvozo.meitupic.modularembellish.frame;

/**
 * Posted through runOnUi by onCategoryNewCount to refresh the new-materials badge.
 */
final class NewMaterialsIndicatorRefreshRunnable implements Runnable {
    private final FrameFragment fragment;

    private NewMaterialsIndicatorRefreshRunnable(FrameFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(FrameFragment fragment) {
        return new NewMaterialsIndicatorRefreshRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.refreshNewMaterialsIndicator();
    }
}
