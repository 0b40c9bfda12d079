/*
 * Stores one ActivityEnhanceGL$2 instance from create; running the Runnable passes that instance
 * to ActivityEnhanceGL$2.access$1400 and does nothing else.
 */
package com.renvozo.meitupic.modularembellish;

final class EnhanceInnerTaskA implements Runnable {

    private final ActivityEnhanceGL$2 activity;

    private EnhanceInnerTaskA(ActivityEnhanceGL$2 activity) {
        this.activity = activity;
    }

    public static Runnable create(ActivityEnhanceGL$2 activity) {
        return new EnhanceInnerTaskA(activity);
    }

    @Override
    public void run() {
        ActivityEnhanceGL$2.access$1400(activity);
    }
    
}
