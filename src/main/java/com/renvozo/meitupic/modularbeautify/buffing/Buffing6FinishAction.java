/*
 * Adapts a held ManualModeTask to BaseEditor.OnFinishListener, so each onFinish callback passes
 * that task to the static ManualModeTask.handleFinish.
 */
package com.renvozo.meitupic.modularbeautify.buffing;

import com.renvozo.meitupic.modularbeautify.editor.BaseEditor;

final class Buffing6FinishAction implements BaseEditor.OnFinishListener {
    private final ManualModeTask activity;

    private Buffing6FinishAction(ManualModeTask activity) {
        this.activity = activity;
    }

    /**
     * The private constructor makes this factory the only way to build the listener.
     */
    public static BaseEditor.OnFinishListener create(ManualModeTask activity) {
        return new Buffing6FinishAction(activity);
    }

    @Override
    public void onFinish() {
        ManualModeTask.handleFinish(activity);
    }
}
