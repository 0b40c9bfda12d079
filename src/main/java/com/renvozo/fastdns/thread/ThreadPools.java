/*
 * Process-wide holder for two executors: a fixed two-thread pool for immediate background work and
 * a single HandlerThread for delayed posts. getInstance lazily creates the singleton, and the
 * static post helpers route through it. release shuts everything down and clears the reference, so
 * the next call builds a fresh instance. newLookupPool separately builds independent pools that
 * are not tracked by the singleton.
 */
package com.renvozo.fastdns.thread;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    private volatile boolean shutdown = false;
    private ExecutorService businessPool;
    private HandlerThread delayThread;
    private Handler delayHandler;

    private static volatile ThreadPools instance = null;

    /**
     * Double-checked locking on a volatile field, so only one instance is built even when first
     * calls race.
     */
    public static ThreadPools getInstance() {
        if (instance == null) {
            synchronized (ThreadPools.class) {
                if (instance == null) {
                    instance = new ThreadPools();
                }
            }
        }
        return instance;
    }

    /**
     * After shutdownAll, later submits to the old instance are dropped by the shutdown flag, while
     * new callers get a new instance.
     */
    public static void release() {
        if (instance != null) {
            instance.shutdownAll();
        }
        instance = null;
    }

    public static void post(Runnable task) {
        getInstance().submit(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        getInstance().submitDelayed(task, delayMillis);
    }

    private ThreadPools() {
        // Two low-priority threads share one name. Work beyond two running tasks waits in the
        // pool's unbounded queue.
        businessPool = Executors.newFixedThreadPool(2, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "Fastdns_business_thread_pools");
                thread.setPriority(3);
                return thread;
            }
        });

        // Delayed tasks all run one at a time on this thread's looper, so a long refresh run
        // delays other posts.
        delayThread = new HandlerThread("Fastdns_delay_thread");
        delayThread.start();
        delayHandler = new Handler(delayThread.getLooper());
    }

    public void submit(Runnable task) {
        if (!shutdown) {
            businessPool.submit(task);
        }
    }

    public void submitDelayed(Runnable task, long delayMillis) {
        if (!shutdown) {
            delayHandler.postDelayed(task, delayMillis);
        }
    }

    private void shutdownAll() {
        shutdown = true;

        if (delayThread != null) {
            // On API 18 and up, messages already due still run before the looper ends; older
            // releases use quit, which drops every pending message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                delayThread.quitSafely();
            } else {
                delayThread.quit();
            }
            delayHandler = null;
        }
        if (businessPool != null) {
            businessPool.shutdownNow();
        }
    }


    /**
     * Raises maxSize to minSize when it is smaller, so (4, 2) becomes 4 to 4. A SynchronousQueue
     * holds no tasks, so each submit needs a free or new thread. Once maxSize threads are busy,
     * the default handler rejects the task. Threads above minSize exit after 60 seconds idle.
     */
    public static ThreadPoolExecutor newLookupPool(int minSize, int maxSize) {
        if (maxSize < minSize) {
            maxSize = minSize;
        }
        return new ThreadPoolExecutor(minSize,
                maxSize,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        return new Thread(runnable, "Fastdns_lookup_thread_pools");
                    }
                });
    }
}
