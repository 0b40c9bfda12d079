/*
 * Runnable that captures an activity and a long id at creation time. When it runs, it calls
 * ActivityPuzzle.applyId with that same id.
 */
package com.renvozo.puzzle;

final class PuzzleLongTask
        implements Runnable {
    private final ActivityPuzzle activity;
    private final long id;

    private PuzzleLongTask(ActivityPuzzle activity, long id) {
        this.activity = activity;
        this.id = id;
    }

    public static Runnable create(ActivityPuzzle activity, long id) {
        return new PuzzleLongTask(activity, id);
    }

    @Override
    public void run() {
        activity.applyId(id);
    }
}
