/*
 * Defers a call: the AutoMeihuaActivity given to create is stored, and each run of this Runnable
 * hands it to AutoMeihuaActivity.access$5500 with no other arguments.
 */
package com.renvozo.meitupic.modularembellish;

final class AutoMeihuaRefreshTask implements Runnable {

    private final AutoMeihuaActivity activity;

    private AutoMeihuaRefreshTask(AutoMeihuaActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(AutoMeihuaActivity activity) {
        return new AutoMeihuaRefreshTask(activity);
    }

    @Override
    public void run() {
        AutoMeihuaActivity.access$5500(activity);
    }
    
}
