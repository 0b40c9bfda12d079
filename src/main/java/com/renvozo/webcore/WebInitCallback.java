/*
 * Receives the kernel-ready result and TBS install progress from TbsManager.
 */
package com.renvozo.webcore;

/**
 * 初始化监听器
 *
 */
public interface WebInitCallback {

    void onViewInitFinished(boolean gotX5);

    void onProgress(boolean complete, int progress);

}
