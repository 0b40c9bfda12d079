/*
 * Finish listener for IntensityTask's applyStrength call; it posts RefreshButtonsRunnable through
 * runOnUiThread, so refreshButtons touches views on the UI thread whichever thread onFinish
 * arrives on.
 */
package com.renvozo.meitupic.modularbeautify.buffing;

import com.renvozo.meitupic.modularbeautify.editor.BaseEditor;

final class IntensityCallback implements BaseEditor.OnFinishListener {

    private final IntensityTask task;

    private IntensityCallback(IntensityTask task) {
        this.task = task;
    }

    public static BaseEditor.OnFinishListener create(IntensityTask task) {
        return new IntensityCallback(task);
    }

    @Override
    public void onFinish() {
        task.activity.runOnUiThread(RefreshButtonsRunnable.create(task));
    }
}
