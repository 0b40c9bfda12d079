package com.renvozo.ibon.net;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.HttpResponse;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 同步网络请求: form posts, raw posts and gets that return the answer's text, or null when the
 * request fails or the answer is not a success.
 */
public class GraceHttpClient {
    private static final String TAG = "GraceHttpClient";
    private static final GraceHttpClient instance = new GraceHttpClient();

    public static GraceHttpClient getInstance() {
        return instance;
    }

    /** POST of the params as a form. */
    public String requestSync(String url, Map<String, String> params) {
        HttpRequest request = new HttpRequest("POST", url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            request.addForm(entry.getKey(), entry.getValue());
        }
        return execute(request);
    }

    /** POST of body with the given headers; its Content-Type header names the body's type. */
    public String requestSync(String url, Map<String, String> headers, String body) {
        HttpRequest request = new HttpRequest("POST", url);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            request.addHeader(entry.getKey(), entry.getValue());
        }
        request.setBody(headers.get("Content-Type"), body.getBytes(StandardCharsets.UTF_8));
        return execute(request);
    }

    public static String syncGet(String url) {
        return instance.execute(new HttpRequest("GET", url));
    }

    private String execute(HttpRequest request) {
        try {
            HttpResponse response = HttpClient.getInstance().execute(request);
            if (response.code() >= 200 && response.code() < 300) {
                return response.bodyString();
            }
            Debug.w(TAG, request.getUrl() + " answered " + response.code());
        } catch (Exception e) {
            Debug.w(TAG, request.getUrl() + " failed: " + e);
        }
        return null;
    }
}
