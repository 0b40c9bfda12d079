/*
 * Lets a Handler post the cache-size calculation later: run passes the stored fragment to
 * startCacheSizeTask, which cancels any unfinished task first.
 */
package com.renvozo.mtxx.setting;

final class CacheSizeRunnable implements Runnable {
    private final SystemSettingFragment fragment;

    private CacheSizeRunnable(SystemSettingFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(SystemSettingFragment fragment) {
        return new CacheSizeRunnable(fragment);
    }

    @Override
    public void run() {
        SystemSettingFragment.startCacheSizeTask(fragment);
    }
}
