/*
 * Runnable that captures an activity and a boolean at creation time. When it runs, it calls
 * ActivityPuzzle.applyFlag with exactly that captured value.
 */
package com.renvozo.puzzle;

final class PuzzleFlagTask
        implements Runnable {
    private final ActivityPuzzle activity;
    private final boolean flag;

    private PuzzleFlagTask(ActivityPuzzle activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    public static Runnable create(ActivityPuzzle activity, boolean flag) {
        return new PuzzleFlagTask(activity, flag);
    }

    @Override
    public void run() {
        activity.applyFlag(flag);
    }
}
