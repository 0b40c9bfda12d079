/*
 * A main-thread Handler that keeps only a weak reference to its host. It passes each message, with
 * the host, to the subclass's handleMessage(host, msg). Once the host has been collected, incoming
 * messages are ignored.
 */
package com.renvozo.library.uxkit.util.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程 Handler，弱引用持有其宿主；宿主已被回收时消息被丢弃
 */
public abstract class WeakReferenceHandler<T> extends Handler {
    private final WeakReference<T> ref;

    public WeakReferenceHandler(T host) {
        super(Looper.getMainLooper());
        ref = new WeakReference<>(host);
    }

    /**
     * Final, so subclasses cannot get around the check for a collected host.
     */
    @Override
    public final void handleMessage(Message msg) {
        T host = ref.get();
        if (host != null) {
            handleMessage(host, msg);
        }
    }

    protected abstract void handleMessage(T host, Message msg);
}
