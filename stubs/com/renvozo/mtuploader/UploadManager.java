// Stand-in for the maker's uploader SDK (UploadManager): sends the file to the upload host of the
// app's servers ("upload.example", the replacement server on this machine; plain http in the beta
// environment of UploaderConfig), which answers the file's address {"url": ...}. The callback is
// told on the main thread.
package com.renvozo.mtuploader;

import android.os.Handler;
import android.os.Looper;

import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.HttpResponse;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

public class UploadManager {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void init() {
    }

    public static void setUploadType(int type) {
    }

    public static void upload(final MtUploadBean bean) {
        final String taskId = UUID.randomUUID().toString();
        final UploadCallback callback = bean.getCallback();
        callback.onUploadStart(taskId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequest request = new HttpRequest("POST");
                    request.setUrl((UploaderConfig.isBetaEnvironment() ? "http" : "https") + "://upload.example/avatar");
                    request.addHeader("Access-Token", bean.getToken());
                    request.setBody("image/jpeg", Files.readAllBytes(new File(bean.getFile()).toPath()));
                    HttpResponse response = HttpClient.getInstance().execute(request);
                    final int code = response.code();
                    final String body = response.bodyString();
                    final String url = code == 200 ? new JSONObject(body).optString("url") : "";
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.isEmpty()) {
                                callback.onUploadFailed(taskId, code, body);
                            } else {
                                callback.onUploadSuccess(taskId, url);
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUploadError(taskId, -1, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
}
