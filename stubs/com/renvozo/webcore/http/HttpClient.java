// Stand-in for the maker's web-core SDK HttpClient: hands each request on to OkHttp and keeps the
// last response code.
package com.renvozo.webcore.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
    private volatile int responseCode;

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /** Returns the body text; the code is read afterwards with getResponseCode. */
    public String execute(WebRequest request) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(request.getUrl()).get().build()).execute()) {
            responseCode = response.code();
            return response.body() == null ? null : response.body().string();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }
}
