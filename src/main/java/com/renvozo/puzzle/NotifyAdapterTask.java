package com.renvozo.puzzle;

/**
 * Posted by onCategoryNewCount through runOnUi; refreshes the first item's NEW mark.
 */
final class NotifyAdapterTask implements Runnable {

    private final PuzzleMaterialFragment2 fragment;

    private NotifyAdapterTask(PuzzleMaterialFragment2 fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(PuzzleMaterialFragment2 fragment) {
        return new NotifyAdapterTask(fragment);
    }

    @Override
    public void run() {
        PuzzleMaterialFragment2.notifyMaterialCenterEntryChanged(fragment);
    }
}
