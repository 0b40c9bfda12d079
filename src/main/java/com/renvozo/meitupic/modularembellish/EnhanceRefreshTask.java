/*
 * Calls runAsyncTask directly on the ActivityEnhanceGL captured by create each time this Runnable
 * runs, rather than going through an access$ method.
 */
package com.renvozo.meitupic.modularembellish;

final class EnhanceRefreshTask implements Runnable {

    private final ActivityEnhanceGL activity;

    private EnhanceRefreshTask(ActivityEnhanceGL activity) {
        this.activity = activity;
    }

    public static Runnable create(ActivityEnhanceGL activity) {
        return new EnhanceRefreshTask(activity);
    }

    @Override
    public void run() {
        activity.runAsyncTask();
    }
    
}
