/*
 * Runnable that captures an int, a String and a second int at creation time. When it runs, it
 * passes all three to ActivityPuzzle.applyString in the same order they were given to create.
 */
package com.renvozo.puzzle;

final class PuzzleStringTask
        implements Runnable {
    private final ActivityPuzzle activity;
    private final int index;
    private final String name;
    private final int count;

    private PuzzleStringTask(ActivityPuzzle activity, int index, String name, int count) {
        this.activity = activity;
        this.index = index;
        this.name = name;
        this.count = count;
    }

    public static Runnable create(ActivityPuzzle activity, int index, String name, int count) {
        return new PuzzleStringTask(activity, index, name, count);
    }

    @Override
    public void run() {
        activity.applyString(index, name, count);
    }
}
