package com.renvozo.meitupic.modularbeautify;

/**
 * Holds one activity, and each run passes it to ZoomEyesActivity.access$7300.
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
        ZoomEyesActivity.access$7300(this.activity);
    }
}
