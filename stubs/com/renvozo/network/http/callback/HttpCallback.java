package com.renvozo.network.http.callback;

import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.HttpResponse;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's HTTP wrapper (request callback). Built with a file path, the response
 * body is written to that file and reported through the onWrite* hooks; progress values are
 * (total, total - written, begin): total is the whole file, begin the bytes already on disk when a
 * download resumed, so total - rest + begin is the bytes on disk.
 */
public abstract class HttpCallback {
    private final String filePath;

    public HttpCallback() {
        this(null);
    }

    public HttpCallback(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void onResponse(HttpResponse response) {
        onResponse(response.code(), response.headers(), response.bodyString());
    }

    public void onResponse(int statusCode, Map<String, List<String>> headers, String body) {
    }

    public void onException(HttpRequest request, Exception e) {
    }

    public void onWriteStart(long total, long begin) {
    }

    public void onWriteProgress(long total, long rest, long begin) {
    }

    /** Bytes per second, and the bytes on disk. */
    public void onSpeedChanged(long speed, long progress) {
    }

    public void onWriteFinish(long total, long rest, long begin) {
    }

    /** A file request failed: the HTTP code, or -1 when no answer came. */
    public void onException(HttpRequest request, int code, Exception e) {
    }
}
