package com.renvozo.meitupic.modularbeautify;

/**
 * A Runnable that, when run, calls the static QuDouQuBanActivity.refreshImage with the activity
 * captured by create. It can be posted to defer the refresh.
 */
final class QuDouQuBanRefreshTask implements Runnable {
    private final QuDouQuBanActivity activity;

    private QuDouQuBanRefreshTask(QuDouQuBanActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(QuDouQuBanActivity activity) {
        return new QuDouQuBanRefreshTask(activity);
    }

    @Override
    public void run() {
        QuDouQuBanActivity.refreshImage(activity);
    }
}
