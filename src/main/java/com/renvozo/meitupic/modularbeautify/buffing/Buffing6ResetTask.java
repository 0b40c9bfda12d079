/*
 * Adapts a held ManualModeTask to Runnable, so that running it passes that task to the static
 * ManualModeTask.resetImage.
 */
package com.renvozo.meitupic.modularbeautify.buffing;

final class Buffing6ResetTask implements Runnable {
    private final ManualModeTask activity;

    private Buffing6ResetTask(ManualModeTask activity) {
        this.activity = activity;
    }

    public static Runnable create(ManualModeTask activity) {
        return new Buffing6ResetTask(activity);
    }

    @Override
    public void run() {
        ManualModeTask.resetImage(activity);
    }
}
