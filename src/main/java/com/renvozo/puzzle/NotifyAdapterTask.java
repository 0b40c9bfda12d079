/*
 * A Runnable that, when run, makes the fragment it was built with rebind the first list item
 * through notifyMaterialCenterEntryChanged, which refreshes that item's NEW mark.
 */
package com.renvozo.puzzle;

final class NotifyAdapterTask implements Runnable {

    private final PuzzleJointMaterialFragment fragment;

    private NotifyAdapterTask(PuzzleJointMaterialFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(PuzzleJointMaterialFragment fragment) {
        return new NotifyAdapterTask(fragment);
    }

    @Override
    public void run() {
        PuzzleJointMaterialFragment.notifyMaterialCenterEntryChanged(fragment);
    }
}
