/*
 * Adapts ActivityFilterMaterialCenter to DialogInterface.OnKeyListener. Every dialog key event
 * goes to the activity's onKey, and its answer about whether the event was consumed is returned
 * unchanged.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class FilterCenterKeyListener implements DialogInterface.OnKeyListener {

    private final ActivityFilterMaterialCenter activity;

    private FilterCenterKeyListener(ActivityFilterMaterialCenter activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnKeyListener create(ActivityFilterMaterialCenter activity) {
        return new FilterCenterKeyListener(activity);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // A true result tells the dialog the key has been handled.
        return activity.onKey(dialog, keyCode, event);
    }
}
