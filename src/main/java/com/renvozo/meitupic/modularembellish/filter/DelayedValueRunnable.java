/*
 * A runnable that carries one activity and one duration, and calls showProgressTimed with that
 * duration when it runs. ActivityFilter.waitFor posts it to the UI thread.
 */
package com.renvozo.meitupic.modularembellish.filter;

final class DelayedValueRunnable implements Runnable {
    private final ActivityFilter activity;
    private final long value;

    private DelayedValueRunnable(ActivityFilter activity, long value) {
        this.activity = activity;
        this.value = value;
    }

    /**
     * Each call returns a new instance holding both values, which are fixed.
     */
    public static Runnable create(ActivityFilter activity, long value) {
        return new DelayedValueRunnable(activity, value);
    }

    @Override
    public void run() {
        activity.showProgressTimed(value);
    }
}
