package com.renvozo.meitupic.modularbeautify;

/**
 * Holds one activity, and each run passes it to ZoomEyesActivity.zoomEyes.
 */
final class EyesRunnable implements Runnable {

    private final ZoomEyesActivity activity;

    private EyesRunnable(final ZoomEyesActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(final ZoomEyesActivity activity) {
        return new EyesRunnable(activity);
    }

    @Override
    public void run() {
        ZoomEyesActivity.zoomEyes(this.activity);
    }
}
