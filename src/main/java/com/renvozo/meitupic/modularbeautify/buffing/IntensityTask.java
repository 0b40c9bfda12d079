/*
 * A TaskDialog that applies one fixed strength to the editor, dividing progress by 100, so the 0
 * passed when the auto tab is chosen applies 0.0; IntensityCallback refreshes the buttons
 * afterwards.
 */
package com.renvozo.meitupic.modularbeautify.buffing;

import android.content.Context;

import com.renvozo.library.uxkit.widget.TaskDialog;

class IntensityTask extends TaskDialog {

    final ActivityBuffing activity;
    final int progress;

    IntensityTask(ActivityBuffing activity, Context context, boolean cancelable, int progress) {
        super(context, cancelable);
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void doWork() {
        activity.bufferingController.applyStrength(progress / 100f, IntensityCallback.create(this));
    }
}
