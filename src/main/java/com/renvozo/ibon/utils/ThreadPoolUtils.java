/*
 * Keeps one shared cached thread pool for the app, which reuses idle threads and creates new ones
 * as needed.
 */
package com.renvozo.ibon.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadPoolUtils {

    private static final ExecutorService mCacheExecutorPool = Executors.newCachedThreadPool();

    /**
     * 如果缓存池内有空闲则使用
     * 否则新开一条线程并添加到缓存池
     *
     * @param runnable
     */
    public static void runAsync(Runnable runnable) {
        // A null runnable is ignored silently.
        if (null != runnable) {
            mCacheExecutorPool.execute(runnable);
        }
    }

    public static Future submitAsync(Runnable runnable) {
        Future retFuture = null;
        if (null != runnable) {
            // On completion, the Future's get returns null; a null runnable returns a null Future.
            retFuture = mCacheExecutorPool.submit(runnable);
        }

        return retFuture;
    }

}
