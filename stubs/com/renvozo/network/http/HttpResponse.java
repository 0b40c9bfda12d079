package com.renvozo.network.http;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the maker's HTTP wrapper (a response read in full): status code, headers and body.
 */
public class HttpResponse {
    private final int code;
    private final Map<String, List<String>> headers;
    private final byte[] body;
    private final Charset charset;

    public HttpResponse(HttpRequest request, Response response) {
        this(request, response, readQuietly(response.body()));
    }

    private HttpResponse(HttpRequest request, Response response, byte[] body) {
        this.code = response.code();
        this.headers = response.headers().toMultimap();
        this.body = body;
        MediaType type = response.body() == null ? null : response.body().contentType();
        this.charset = type == null ? Charset.forName("UTF-8") : type.charset(Charset.forName("UTF-8"));
    }

    static HttpResponse read(HttpRequest request, Response response) throws IOException {
        ResponseBody body = response.body();
        return new HttpResponse(request, response, body == null ? null : body.bytes());
    }

    private static byte[] readQuietly(ResponseBody body) {
        try {
            return body == null ? null : body.bytes();
        } catch (IOException e) {
            return null;
        }
    }

    public int code() {
        return code;
    }

    public Map<String, List<String>> headers() {
        return headers;
    }

    public byte[] bodyBytes() {
        return body;
    }

    public String bodyString() {
        return body == null ? null : new String(body, charset);
    }
}
