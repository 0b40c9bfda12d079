/*
 * Holds an AutoMeihuaActivity and an int index fixed at creation; running it calls
 * AutoMeihuaActivity.access$5300 with both, so the index used is the value captured by create.
 */
package com.renvozo.meitupic.modularembellish;

final class AutoMeihuaIndexTask implements Runnable {

    private final AutoMeihuaActivity activity;

    private final int index;

    private AutoMeihuaIndexTask(AutoMeihuaActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    public static Runnable create(AutoMeihuaActivity activity, int index) {
        return new AutoMeihuaIndexTask(activity, index);
    }

    @Override
    public void run() {
        AutoMeihuaActivity.access$5300(activity, index);
    }
    
}
