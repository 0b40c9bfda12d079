/*
 * Captures a PreviewQualitySettingActivity and, when run, calls finish on it, so the close can be
 * handed off as a Runnable instead of done at once.
 */
package com.renvozo.app.meitucamera;

final class FinishActivityTask implements Runnable {
    private final PreviewQualitySettingActivity activity;

    private FinishActivityTask(PreviewQualitySettingActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(PreviewQualitySettingActivity activity) {
        return new FinishActivityTask(activity);
    }

    @Override
    public void run() {
        activity.finish();
    }
}
