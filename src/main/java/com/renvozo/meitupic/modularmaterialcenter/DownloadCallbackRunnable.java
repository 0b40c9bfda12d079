/*
 * Wraps a MaterialDownloadCallback as a Runnable whose run asks that callback's fragment to open
 * the material manager, so the call can be posted to the UI thread.
 */
package com.renvozo.meitupic.modularmaterialcenter;

final class DownloadCallbackRunnable implements Runnable {
    private final MaterialDownloadCallback callback;
    private DownloadCallbackRunnable(MaterialDownloadCallback callback){
        this.callback = callback;
    }

    public static Runnable create(MaterialDownloadCallback callback){
        return new DownloadCallbackRunnable(callback);
    }

    @Override
    public void run() {
        callback.fragment.openMaterialManager();
    }
}
