/*
 * Keeps an ActivityEnhanceGL given to create and, each time this Runnable runs, forwards it to
 * ActivityEnhanceGL.access$3700; it holds no other state.
 */
package com.renvozo.meitupic.modularembellish;

final class EnhanceDelayedTask implements Runnable {

    private final ActivityEnhanceGL activity;

    private EnhanceDelayedTask(ActivityEnhanceGL activity) {
        this.activity = activity;
    }

    public static Runnable create(ActivityEnhanceGL activity) {
        return new EnhanceDelayedTask(activity);
    }

    @Override
    public void run() {
        ActivityEnhanceGL.access$3700(activity);
    }
    
}
