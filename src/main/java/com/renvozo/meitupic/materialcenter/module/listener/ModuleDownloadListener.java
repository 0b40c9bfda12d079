/*
 * Lets callers handle only progress: onProgress forwards each value to onProgressUpdate, and
 * onComplete does nothing unless overridden.
 */
package com.renvozo.meitupic.materialcenter.module.listener;

import com.renvozo.meitupic.materialcenter.module.callback.ModuleCallback;

/**
 * 只关心下载进度的模块下载回调
 */
public abstract class ModuleDownloadListener implements ModuleCallback {

    public abstract void onProgressUpdate(int progress);

    @Override
    public void onProgress(int progress) {
        onProgressUpdate(progress);
    }

    @Override
    public void onComplete(boolean success) {
    }
}
