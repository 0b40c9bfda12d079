/*
 * Runnable that captures an activity and a long id at creation. When it runs, it calls
 * ActivityPuzzle.applyDelay with that same id.
 */
package com.renvozo.puzzle;

final class PuzzleDelayTask
        implements Runnable {
    private final ActivityPuzzle activity;
    private final long id;

    private PuzzleDelayTask(ActivityPuzzle activity, long id) {
        this.activity = activity;
        this.id = id;
    }

    public static Runnable create(ActivityPuzzle activity, long id) {
        return new PuzzleDelayTask(activity, id);
    }

    @Override
    public void run() {
        activity.applyDelay(id);
    }
}
