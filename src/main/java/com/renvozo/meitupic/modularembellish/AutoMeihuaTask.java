/*
 * Stores an AutoMeihuaActivity passed to create and, whenever the Runnable runs, forwards it to
 * AutoMeihuaActivity.access$5200; it keeps no other state.
 */
package com.renvozo.meitupic.modularembellish;

final class AutoMeihuaTask implements Runnable {

    private final AutoMeihuaActivity activity;

    private AutoMeihuaTask(AutoMeihuaActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(AutoMeihuaActivity activity) {
        return new AutoMeihuaTask(activity);
    }

    @Override
    public void run() {
        AutoMeihuaActivity.access$5200(activity);
    }
    
}
