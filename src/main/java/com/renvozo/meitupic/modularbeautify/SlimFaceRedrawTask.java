package com.renvozo.meitupic.modularbeautify;

/**
 * A Runnable that, when run, calls the static SlimFaceActivity.refreshImage with the activity
 * captured by create. It does the same work as SlimFaceInvalidateTask and SlimFaceRefreshTask.
 */
final class SlimFaceRedrawTask implements Runnable {
    private final SlimFaceActivity activity;

    private SlimFaceRedrawTask(SlimFaceActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SlimFaceActivity activity) {
        return new SlimFaceRedrawTask(activity);
    }

    @Override
    public void run() {
        SlimFaceActivity.refreshImage(activity);
    }
}
