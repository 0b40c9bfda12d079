/*
 * Adapts a held AutoModeTask to BaseEditor.OnFinishListener, so each onFinish callback passes that
 * task to the static AutoModeTask.handleFinish.
 */
package com.renvozo.meitupic.modularbeautify.buffing;

import com.renvozo.meitupic.modularbeautify.editor.BaseEditor;

final class Buffing5FinishAction implements BaseEditor.OnFinishListener {
    private final AutoModeTask activity;

    private Buffing5FinishAction(AutoModeTask activity) {
        this.activity = activity;
    }

    /**
     * The private constructor makes this factory the only way to build the listener.
     */
    public static BaseEditor.OnFinishListener create(AutoModeTask activity) {
        return new Buffing5FinishAction(activity);
    }

    @Override
    public void onFinish() {
        AutoModeTask.handleFinish(activity);
    }
}
