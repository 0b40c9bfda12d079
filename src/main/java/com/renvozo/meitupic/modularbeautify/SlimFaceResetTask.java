package com.renvozo.meitupic.modularbeautify;

/**
 * A Runnable that, when run, calls the static SlimFaceActivity.resetImage with the activity
 * captured by create. create is the only way to build one.
 */
final class SlimFaceResetTask implements Runnable {
    private final SlimFaceActivity activity;

    private SlimFaceResetTask(SlimFaceActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SlimFaceActivity activity) {
        return new SlimFaceResetTask(activity);
    }

    @Override
    public void run() {
        SlimFaceActivity.resetImage(activity);
    }
}
