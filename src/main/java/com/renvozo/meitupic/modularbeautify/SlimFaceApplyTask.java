package com.renvozo.meitupic.modularbeautify;

/**
 * A Runnable that, when run, calls the static SlimFaceActivity.applyImage with the activity
 * captured by create. create is the only way to build one.
 */
final class SlimFaceApplyTask implements Runnable {
    private final SlimFaceActivity activity;

    private SlimFaceApplyTask(SlimFaceActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SlimFaceActivity activity) {
        return new SlimFaceApplyTask(activity);
    }

    @Override
    public void run() {
        SlimFaceActivity.applyImage(activity);
    }
}
