/*
 * A Runnable that keeps one AutoMeihuaActivity$3 instance and, each time it runs, passes it to
 * AutoMeihuaActivity$3.access$1400; create is the only way to build one.
 */
package com.renvozo.meitupic.modularembellish;

final class AutoMeihuaInnerTaskB implements Runnable {

    private final AutoMeihuaActivity$3 activity;

    private AutoMeihuaInnerTaskB(AutoMeihuaActivity$3 activity) {
        this.activity = activity;
    }

    public static Runnable create(AutoMeihuaActivity$3 activity) {
        return new AutoMeihuaInnerTaskB(activity);
    }

    @Override
    public void run() {
        AutoMeihuaActivity$3.access$1400(activity);
    }
    
}
