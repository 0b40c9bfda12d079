/*
 * Keeps one started HandlerThread, created on first use by getDefault() and stored in a static
 * volatile field. Double-checked locking means concurrent first calls create only one. The quit
 * methods and getLooper act on that shared thread, not on the subclass object itself.
 */
package com.renvozo.library.uxkit.util.executor;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * 本类是 {@link android.os.HandlerThread} 的封装门面, 作用是 用来低频率地执行一些不关紧要的后台任务.
 * 暂时仅包含 {@link android.os.HandlerThread}, {@link android.os.MessageQueue} 等类的基础方法.
 */

public class DefaultHandlerThread extends HandlerThread {

    private static volatile HandlerThread instance;

    public static HandlerThread getDefault() {
        if (instance == null) {
            synchronized (DefaultHandlerThread.class) {
                if (instance == null) {
                    instance = new HandlerThread("DEFAULT_HANDLER_THREAD");
                    instance.start();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean quit() {
        boolean result = instance.quit();
        // Clearing the field lets the next getDefault() build and start a fresh thread instead of
        // handing back one whose looper has stopped.
        instance = null;
        return result;
    }

    @Override
    public boolean quitSafely() {
        boolean result = instance.quitSafely();
        instance = null;
        return result;
    }

    @Override
    public Looper getLooper() {
        return instance.getLooper();
    }

    protected DefaultHandlerThread() {
        super(null);
    }

}
