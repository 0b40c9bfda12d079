/*
 * Adapts a held AutoModeTask to Runnable, so that running it passes that task to the static
 * AutoModeTask.resetImage.
 */
package com.renvozo.meitupic.modularbeautify.buffing;

final class Buffing5ResetTask implements Runnable {
    private final AutoModeTask activity;

    private Buffing5ResetTask(AutoModeTask activity) {
        this.activity = activity;
    }

    public static Runnable create(AutoModeTask activity) {
        return new Buffing5ResetTask(activity);
    }

    @Override
    public void run() {
        AutoModeTask.resetImage(activity);
    }
}
