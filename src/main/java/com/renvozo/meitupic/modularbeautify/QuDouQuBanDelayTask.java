package com.renvozo.meitupic.modularbeautify;

/**
 * When run, it calls QuDouQuBanActivity.applyPendingOperation with the activity captured at creation.
 */
final class QuDouQuBanDelayTask implements Runnable {
    private final QuDouQuBanActivity activity;

    private QuDouQuBanDelayTask(QuDouQuBanActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(QuDouQuBanActivity activity) {
        return new QuDouQuBanDelayTask(activity);
    }

    @Override
    public void run() {
        QuDouQuBanActivity.applyPendingOperation(activity);
    }
}
