/*
 * Adapts a held PreviewLoadTask to Runnable, so that running it passes that task to the static
 * PreviewLoadTask.handleFinish.
 */
package com.renvozo.meitupic.modularbeautify.buffing;

final class Buffing10ResetTask implements Runnable {
    private final PreviewLoadTask activity;

    private Buffing10ResetTask(PreviewLoadTask activity) {
        this.activity = activity;
    }

    public static Runnable create(PreviewLoadTask activity) {
        return new Buffing10ResetTask(activity);
    }

    @Override
    public void run() {
        PreviewLoadTask.handleFinish(activity);
    }
}
