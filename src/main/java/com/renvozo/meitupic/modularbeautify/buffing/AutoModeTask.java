/*
 * A TaskDialog that calls confirm on the activity's editor and, once confirm reports it has
 * finished, posts refreshButtons to the UI thread so undo and compare match the new state. It runs
 * when the manual tab is chosen while a strength change exists; it does nothing if the editor is
 * null.
 */
package com.renvozo.meitupic.modularbeautify.buffing;

import android.content.Context;

import com.renvozo.library.uxkit.widget.TaskDialog;
import com.renvozo.meitupic.modularbeautify.editor.BaseEditor;

class AutoModeTask extends TaskDialog {

    final ActivityBuffing activity;

    AutoModeTask(ActivityBuffing activity, Context context, boolean cancelable) {
        super(context, cancelable);
        this.activity = activity;
    }

    @Override
    public void doWork() {
        if (activity.bufferingController != null) {
            activity.bufferingController.confirm(new BaseEditor.OnFinishListener() {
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
