package com.renvozo.meitupic.modularbeautify;

/**
 * A Runnable that, when run, calls the static SlimFaceActivity.refreshImage with the activity
 * captured by create. It does the same work as SlimFaceRedrawTask and SlimFaceRefreshTask.
 */
final class SlimFaceInvalidateTask implements Runnable {
    private final SlimFaceActivity activity;

    private SlimFaceInvalidateTask(SlimFaceActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SlimFaceActivity activity) {
        return new SlimFaceInvalidateTask(activity);
    }

    @Override
    public void run() {
        SlimFaceActivity.refreshImage(activity);
    }
}
