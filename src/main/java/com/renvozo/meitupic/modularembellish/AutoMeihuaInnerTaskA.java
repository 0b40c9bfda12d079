/*
 * A Runnable that keeps one AutoMeihuaActivity$2 instance and, each time it runs, passes it to
 * AutoMeihuaActivity$2.access$1400; create is the only way to build one.
 */
package com.renvozo.meitupic.modularembellish;

final class AutoMeihuaInnerTaskA implements Runnable {

    private final AutoMeihuaActivity$2 activity;

    private AutoMeihuaInnerTaskA(AutoMeihuaActivity$2 activity) {
        this.activity = activity;
    }

    public static Runnable create(AutoMeihuaActivity$2 activity) {
        return new AutoMeihuaInnerTaskA(activity);
    }

    @Override
    public void run() {
        AutoMeihuaActivity$2.access$1400(activity);
    }
    
}
