/*
 * A runnable that carries one activity and one boolean, and passes that boolean to showProgress
 * when it runs. ActivityFilter.setInteractive posts it to the UI thread.
 */
package com.renvozo.meitupic.modularembellish.filter;

final class UiStateRunnable implements Runnable {
    private final ActivityFilter activity;
    private final boolean visible;

    private UiStateRunnable(ActivityFilter activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    /**
     * Each call returns a new instance, and its activity and flag are fixed for the instance's
     * lifetime.
     */
    public static Runnable create(ActivityFilter activity, boolean visible) {
        return new UiStateRunnable(activity, visible);
    }

    @Override
    public void run() {
        activity.showProgress(visible);
    }
}
