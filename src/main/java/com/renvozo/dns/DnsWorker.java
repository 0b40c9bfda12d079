/*
 * Owns one background HandlerThread, started in the constructor, and posts runnables to its
 * Looper; DnsManager uses the shared static instance to move init off the main thread.
 */
package com.renvozo.dns;

import android.os.Handler;
import android.os.HandlerThread;

public class DnsWorker {

    public static DnsWorker instance = new DnsWorker();
    private final HandlerThread thread = new HandlerThread("MTDnsAsync");
    private final Handler handler;

    public DnsWorker() {
        thread.start();
        handler = new Handler(thread.getLooper());
    }


    public void postDelayed(Runnable runnable, long time) {
        handler.postDelayed(runnable, time);
    }

}
