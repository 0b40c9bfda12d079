/*
 * Runnable that captures an activity and an int at creation time. When it runs, it calls
 * ActivityPuzzle.selectIndex with exactly that captured int.
 */
package com.renvozo.puzzle;

final class PuzzleIndexTask
        implements Runnable {
    private final ActivityPuzzle activity;
    private final int index;

    private PuzzleIndexTask(ActivityPuzzle activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    public static Runnable create(ActivityPuzzle activity, int index) {
        return new PuzzleIndexTask(activity, index);
    }

    @Override
    public void run() {
        activity.selectIndex(index);
    }
}
