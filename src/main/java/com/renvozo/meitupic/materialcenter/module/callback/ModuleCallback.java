/*
 * Reports a model module download's progress and its final outcome.
 */
package com.renvozo.meitupic.materialcenter.module.callback;

/**
 * 模型模块下载回调
 */
public interface ModuleCallback {
    /**
     * @param progress 0-100
     */
    void onProgress(int progress);

    void onComplete(boolean success);
}
