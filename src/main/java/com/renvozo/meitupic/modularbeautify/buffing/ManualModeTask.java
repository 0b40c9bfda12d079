/*
 * A TaskDialog that calls cancel on the activity's editor and, when cancel reports it has
 * finished, posts refreshButtons to the UI thread. It runs when the manual tab is chosen without
 * any strength change, the counterpart of AutoModeTask; it does nothing if the editor is null.
 */
package com.renvozo.meitupic.modularbeautify.buffing;

import android.content.Context;

import com.renvozo.library.uxkit.widget.TaskDialog;
import com.renvozo.meitupic.modularbeautify.editor.BaseEditor;

class ManualModeTask extends TaskDialog {

    final ActivityBuffing activity;

    ManualModeTask(ActivityBuffing activity, Context context, boolean cancelable) {
        super(context, cancelable);
        this.activity = activity;
    }

    @Override
    public void doWork() {
        if (activity.bufferingController != null) {
            activity.bufferingController.cancel(new BaseEditor.OnFinishListener() {
                @Override
                public void onFinish() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.refreshButtons();
                        }
                    });
                }
            });
        }
    }
}
