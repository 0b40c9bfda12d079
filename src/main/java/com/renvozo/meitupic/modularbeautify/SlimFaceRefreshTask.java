package com.renvozo.meitupic.modularbeautify;

/**
 * A Runnable that, when run, calls the static SlimFaceActivity.refreshImage with the activity
 * captured by create. It does the same work as SlimFaceInvalidateTask and SlimFaceRedrawTask.
 */
final class SlimFaceRefreshTask implements Runnable {
    private final SlimFaceActivity activity;

    private SlimFaceRefreshTask(SlimFaceActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SlimFaceActivity activity) {
        return new SlimFaceRefreshTask(activity);
    }

    @Override
    public void run() {
        SlimFaceActivity.refreshImage(activity);
    }
}
