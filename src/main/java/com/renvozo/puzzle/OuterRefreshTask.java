/*
 * Runnable that holds a PuzzlePosterMaterialFragment and, each time it runs, calls that fragment's
 * onOuterRefresh, so the refresh can be posted or scheduled as a task.
 */
package com.renvozo.puzzle;

final class OuterRefreshTask
        implements Runnable {
    private final PuzzlePosterMaterialFragment owner;

    private OuterRefreshTask(PuzzlePosterMaterialFragment fragment) {
        owner = fragment;
    }

    public static Runnable create(PuzzlePosterMaterialFragment fragment) {
        return new OuterRefreshTask(fragment);
    }

    @Override
    public void run() {
        owner.onOuterRefresh();
    }
}
