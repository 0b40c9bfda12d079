/*
 * Runnable bound to one ActivityPuzzle that calls finishPuzzle when run, so finishing can be
 * deferred or posted as a task.
 */
package com.renvozo.puzzle;

final class PuzzleFinishTask
        implements Runnable {
    private final ActivityPuzzle activity;

    private PuzzleFinishTask(ActivityPuzzle activity) {
        this.activity = activity;
    }

    public static Runnable create(ActivityPuzzle activity) {
        return new PuzzleFinishTask(activity);
    }

    @Override
    public void run() {
        activity.finishPuzzle();
    }
}
