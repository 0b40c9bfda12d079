// Stand-in for Tencent X5 (TBS) TbsListener: core download/install progress. No X5 core is ever
// downloaded here, so nothing calls it.
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int code);

    void onInstallFinish(int code);

    void onDownloadProgress(int percent);
}
