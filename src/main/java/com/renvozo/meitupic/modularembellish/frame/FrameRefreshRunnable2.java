package com.renvozo.meitupic.modularembellish.frame;

/**
 * Posted through runOnUi by onCategoryNewCount to refresh the new-materials badge.
 */
final class FrameRefreshRunnable2 implements Runnable {
    private final FrameFragment fragment;

    private FrameRefreshRunnable2(FrameFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(FrameFragment fragment) {
        return new FrameRefreshRunnable2(fragment);
    }

    @Override
    public void run() {
        fragment.refreshNewMaterialsIndicator();
    }
}
