/*
 * Bridges ViewTreeObserver global layout callbacks to the activity: once registered, each
 * onGlobalLayout the view tree reports calls ActivityEnhanceGL.access$3600 with the
 * ActivityEnhanceGL captured by create.
 */
package com.renvozo.meitupic.modularembellish;

import android.view.ViewTreeObserver;

final class EnhanceLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final ActivityEnhanceGL activity;

    private EnhanceLayoutListener(ActivityEnhanceGL activity) {
        this.activity = activity;
    }

    public static ViewTreeObserver.OnGlobalLayoutListener create(ActivityEnhanceGL activity) {
        return new EnhanceLayoutListener(activity);
    }

    @Override
    public void onGlobalLayout() {
        ActivityEnhanceGL.access$3600(activity);
    }
    
}
