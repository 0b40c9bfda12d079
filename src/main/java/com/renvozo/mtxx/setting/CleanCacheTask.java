/*
 * Defers a cache clear: run() passes the stored path to the activity's clearCache, so the clearing
 * happens on whichever thread runs this Runnable.
 */
package com.renvozo.mtxx.setting;

final class CleanCacheTask implements Runnable {
    private final CleanCacheActivity activity;
    private final String cachePath;

    private CleanCacheTask(final CleanCacheActivity activity, final String cachePath) {
        this.activity = activity;
        this.cachePath = cachePath;
    }

    public static Runnable create(CleanCacheActivity activity, final String cachePath) {
        return new CleanCacheTask(activity, cachePath);
    }

    @Override
    public void run() {
        activity.clearCache(cachePath);
    }
}
