// Stand-in for the uploader SDK's upload callback (the maker's uploader SDK); called on the main thread.
package com.renvozo.mtuploader;

public interface UploadCallback {
    void onUploadStart(String taskId);

    void onUploadProgress(String taskId, int progress);

    void onUploadState(String taskId, int state);

    void onUploadSuccess(String taskId, String url);

    void onUploadFailed(String taskId, int code, String message);

    void onUploadError(String taskId, int code, String message);
}
