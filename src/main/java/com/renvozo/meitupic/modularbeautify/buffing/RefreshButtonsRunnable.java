/*
 * The Runnable posted by IntensityCallback to call refreshButtons on the task's activity from the
 * UI thread.
 */
package com.renvozo.meitupic.modularbeautify.buffing;

final class RefreshButtonsRunnable implements Runnable {

    private final IntensityTask task;

    private RefreshButtonsRunnable(IntensityTask task) {
        this.task = task;
    }

    public static Runnable create(IntensityTask task) {
        return new RefreshButtonsRunnable(task);
    }

    @Override
    public void run() {
        task.activity.refreshButtons();
    }
}
