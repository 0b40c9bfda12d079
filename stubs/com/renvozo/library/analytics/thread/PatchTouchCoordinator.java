package com.renvozo.library.analytics.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Stand-in for the analytics SDK's worker thread: one HandlerThread that runs posted work in order.
 */
public class PatchTouchCoordinator {
    private static final PatchTouchCoordinator INSTANCE = new PatchTouchCoordinator();

    private HandlerThread thread;
    private Handler handler;

    public static PatchTouchCoordinator getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize() {
        if (thread == null) {
            thread = new HandlerThread("analytics");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public Looper getLooper() {
        initialize();
        return thread.getLooper();
    }

    public void post(Runnable runnable) {
        initialize();
        handler.post(runnable);
    }

    /** Same queue as post: the task runs after the work already posted. */
    public void postTask(Runnable runnable) {
        post(runnable);
    }
}
