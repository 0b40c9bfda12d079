/*
 * Stores the ActivityEnhanceGL given to create; each run of this Runnable hands it to
 * ActivityEnhanceGL.access$4000 and does nothing else.
 */
package com.renvozo.meitupic.modularembellish;

final class EnhanceUpdateTask implements Runnable {

    private final ActivityEnhanceGL activity;

    private EnhanceUpdateTask(ActivityEnhanceGL activity) {
        this.activity = activity;
    }

    public static Runnable create(ActivityEnhanceGL activity) {
        return new EnhanceUpdateTask(activity);
    }

    @Override
    public void run() {
        ActivityEnhanceGL.access$4000(activity);
    }

}
