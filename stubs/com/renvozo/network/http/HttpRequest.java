package com.renvozo.network.http;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Stand-in for the maker's HTTP wrapper (one request): url, params, forms, headers, files or a raw
 * body, built into an OkHttp request by {@link HttpClient}. A request with forms, files or a body
 * is a POST (its params go in the form); otherwise a GET with its params in the query. Url params
 * always go in the query.
 */
public class HttpRequest {
    private String method;
    private String url;
    private boolean form;
    private final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> urlParams = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, File> fileParams = new ConcurrentHashMap<>();
    private String bodyType;
    private byte[] body;
    private Context context;
    private volatile Call call;
    private volatile boolean canceled;
    private volatile boolean finished;

    public HttpRequest() {
    }

    public HttpRequest(String method) {
        this.method = method;
    }

    public HttpRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** Adds a param unless the key already has one. */
    public void addParam(String key, String value) {
        params.putIfAbsent(key, value == null ? "" : value);
    }

    public void replaceParam(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    public void addUrlParam(String key, String value) {
        urlParams.put(key, value == null ? "" : value);
    }

    public void addForm(String key, String value) {
        form = true;
        replaceParam(key, value);
    }

    public void addHeader(String key, String value) {
        headers.put(key, value == null ? "" : value);
    }

    public void addFile(String key, File file) {
        fileParams.put(key, file);
    }

    public void setBody(String contentType, byte[] content) {
        bodyType = contentType;
        body = content;
    }

    public ConcurrentHashMap<String, String> getParams() {
        return params;
    }

    public ConcurrentHashMap<String, String> getHeaders() {
        return headers;
    }

    public ConcurrentHashMap<String, File> getFileParams() {
        return fileParams;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void cancel() {
        canceled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isFinished() {
        return finished;
    }

    void attach(Call call) {
        this.call = call;
        if (canceled) {
            call.cancel();
        }
    }

    void finish() {
        finished = true;
    }

    Request build() {
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        boolean post = "POST".equalsIgnoreCase(method) || form || !fileParams.isEmpty() || body != null;
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            urlBuilder.addQueryParameter(e.getKey(), e.getValue());
        }
        if (!post || body != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        builder.url(urlBuilder.build());
        if (!post) {
            return builder.get().build();
        }
        RequestBody requestBody;
        if (body != null) {
            MediaType type = bodyType == null || bodyType.isEmpty() ? null : MediaType.parse(bodyType);
            requestBody = RequestBody.create(type, body);
        } else if (!fileParams.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                multipart.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, File> e : fileParams.entrySet()) {
                File file = e.getValue();
                multipart.addFormDataPart(e.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
            requestBody = multipart.build();
        } else {
            FormBody.Builder formBody = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                formBody.add(e.getKey(), e.getValue());
            }
            requestBody = formBody.build();
        }
        return builder.post(requestBody).build();
    }
}
