package com.renvozo.meitupic.modularbeautify;

/**
 * A Runnable that, when run, calls the static RemoveBlackEyesActivity.process with the activity
 * captured by create. create is the only way to build one.
 */
final class RemoveBlackEyesTask implements Runnable {
    private final RemoveBlackEyesActivity activity;

    private RemoveBlackEyesTask(RemoveBlackEyesActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(RemoveBlackEyesActivity activity) {
        return new RemoveBlackEyesTask(activity);
    }

    @Override
    public void run() {
        RemoveBlackEyesActivity.process(activity);
    }
}
