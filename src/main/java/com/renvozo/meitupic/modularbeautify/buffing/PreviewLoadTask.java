/*
 * A TaskDialog started once from loadPreview. It applies the activity's current operate mode
 * (MANUAL by then) to the editor, logs how long that took, and then refreshes the buttons on the
 * UI thread.
 */
package com.renvozo.meitupic.modularbeautify.buffing;

import android.content.Context;
import android.os.SystemClock;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.widget.TaskDialog;

class PreviewLoadTask extends TaskDialog {

    final ActivityBuffing activity;

    PreviewLoadTask(ActivityBuffing activity, Context context, boolean cancelable) {
        super(context, cancelable);
        this.activity = activity;
    }

    @Override
    public void doWork() {
        // currentThreadTimeMillis measures this thread's CPU time, not wall-clock time.
        long time = SystemClock.currentThreadTimeMillis();
        activity.bufferingController.applyMode(activity.operateMode);
        Debug.d("ActivityBuffing", "load data time :" + (SystemClock.currentThreadTimeMillis() - time));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.refreshButtons();
            }
        });
    }
}
