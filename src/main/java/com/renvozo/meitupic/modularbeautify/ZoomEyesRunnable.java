/*
 * Wraps a ZoomEyesActivity in a Runnable so its image refresh can be scheduled anywhere a Runnable
 * is accepted; the activity is held by a final strong reference.
 */
package com.renvozo.meitupic.modularbeautify;

/**
 * When run, calls ZoomEyesActivity.refreshImage with the given activity.
 */
final class ZoomEyesRunnable implements Runnable {
    private final ZoomEyesActivity activity;

    private ZoomEyesRunnable(ZoomEyesActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(ZoomEyesActivity activity) {
        return new ZoomEyesRunnable(activity);
    }

    @Override
    public void run() {
        ZoomEyesActivity.refreshImage(activity);
    }
}
