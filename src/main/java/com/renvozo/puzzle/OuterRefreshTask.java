package com.renvozo.puzzle;

/**
 * Runnable that calls onOuterRefresh on the owning fragment each time it runs.
 */
final class OuterRefreshTask
        implements Runnable {
    private final PuzzleMaterialFragment3 owner;

    private OuterRefreshTask(PuzzleMaterialFragment3 fragment) {
        owner = fragment;
    }

    public static Runnable create(PuzzleMaterialFragment3 fragment) {
        return new OuterRefreshTask(fragment);
    }

    @Override
    public void run() {
        owner.onOuterRefresh();
    }
}
