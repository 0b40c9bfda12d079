package com.renvozo.network.http;

import com.renvozo.network.config.TokenTimeouts;
import com.renvozo.network.http.callback.HttpCallback;
import com.renvozo.network.http.internal.DownloadRecordHelper;
import com.renvozo.network.http.internal.interceptor.AddressReportInterceptor;
import com.renvozo.network.http.internal.interceptor.BreakpointResumeInterceptor;
import com.renvozo.network.http.internal.interceptor.TimingInterceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the maker's HTTP wrapper (the client), sending real requests through OkHttp:
 * execute runs on the calling thread, requestAsync on OkHttp's threads; download writes to the
 * callback's file and resumes it from the bytes already there (the "RFBP" header read by the
 * wrapper's BreakpointResumeInterceptor, with the record kept by DownloadRecordHelper). A file
 * request that fails reports the HTTP code of the answer, or -1 when none came.
 */
public class HttpClient {
    private static volatile HttpClient instance;

    private final BreakpointResumeInterceptor breakpointInterceptor = new BreakpointResumeInterceptor();
    private final OkHttpClient client;

    public HttpClient() {
        client = new OkHttpClient.Builder()
                .addInterceptor(breakpointInterceptor)
                .addInterceptor(HttpClient::toLocalServer)
                .addNetworkInterceptor(new TimingInterceptor())
                .addNetworkInterceptor(new AddressReportInterceptor())
                .build();
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public HttpResponse execute(HttpRequest request) throws IOException {
        try (Response response = newCall(client, request).execute()) {
            return HttpResponse.read(request, response);
        } finally {
            request.finish();
        }
    }

    public void execute(HttpRequest request, HttpCallback callback) {
        run(client, request, callback, false);
    }

    public void executeWithTimeouts(HttpRequest request, HttpCallback callback, TokenTimeouts timeouts) {
        OkHttpClient timed = client.newBuilder()
                .connectTimeout(timeouts.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(timeouts.getReadTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(timeouts.getWriteTimeout(), TimeUnit.MILLISECONDS)
                .build();
        run(timed, request, callback, false);
    }

    public void requestAsync(final HttpRequest request, final HttpCallback callback) {
        Call call;
        try {
            call = newCall(client, request);
        } catch (IOException e) {
            fail(request, callback, e);
            request.finish();
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(request, callback, e);
                request.finish();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    deliver(request, response, callback, false);
                } catch (IOException e) {
                    fail(request, callback, e);
                } finally {
                    response.close();
                    request.finish();
                }
            }
        });
    }

    public void download(HttpRequest request, HttpCallback callback) {
        request.addHeader("RFBP", "1");
        breakpointInterceptor.addTask(request, callback.getFilePath());
        run(client, request, callback, true);
    }

    /**
     * While the replacement server runs (its proxy setting is on), an https request for a host that
     * the hosts file maps to this machine goes to it as plain http.
     */
    private static Response toLocalServer(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (request.isHttps() && System.getProperty("http.proxyHost") != null) {
            boolean local;
            try {
                local = InetAddress.getByName(request.url().host()).isLoopbackAddress();
            } catch (UnknownHostException e) {
                local = false;
            }
            if (local) {
                request = request.newBuilder().url(request.url().newBuilder().scheme("http").build()).build();
            }
        }
        return chain.proceed(request);
    }

    private static Call newCall(OkHttpClient client, HttpRequest request) throws IOException {
        Call call;
        try {
            call = client.newCall(request.build());
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new IOException("bad request url: " + request.getUrl(), e);
        }
        request.attach(call);
        return call;
    }

    private static void run(OkHttpClient client, HttpRequest request, HttpCallback callback, boolean resumable) {
        try (Response response = newCall(client, request).execute()) {
            deliver(request, response, callback, resumable);
        } catch (IOException e) {
            fail(request, callback, e);
        } finally {
            request.finish();
        }
    }

    private static void fail(HttpRequest request, HttpCallback callback, IOException e) {
        if (callback.getFilePath() != null) {
            callback.onException(request, -1, e);
        } else {
            callback.onException(request, e);
        }
    }

    private static void deliver(HttpRequest request, Response response, HttpCallback callback,
            boolean resumable) throws IOException {
        if (callback.getFilePath() == null) {
            callback.onResponse(HttpResponse.read(request, response));
        } else if (!response.isSuccessful()) {
            callback.onException(request, response.code(), new IOException("HTTP " + response.code()));
        } else {
            try {
                writeFile(request, response.body(), response.code() == 206, callback, resumable);
            } catch (IOException e) {
                // the answer came but its body broke off (or the request was cancelled)
                callback.onException(request, response.code(), e);
            }
        }
    }

    private static void writeFile(HttpRequest request, ResponseBody body, boolean partial,
            HttpCallback callback, boolean resumable) throws IOException {
        File file = new File(callback.getFilePath());
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long begin = partial && file.isFile() ? file.length() : 0;
        long length = body.contentLength();
        long total = length < 0 ? -1 : begin + length;
        DownloadRecordHelper record = resumable ? new DownloadRecordHelper(request.getContext()) : null;
        String url = request.getUrl();
        if (record != null && total > 0) {
            record.saveRecord(url, total, begin);
        }
        callback.onWriteStart(total, begin);
        long written = 0;
        boolean done = false;
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file, begin > 0);
        try {
            byte[] buffer = new byte[8192];
            long lastTime = System.currentTimeMillis();
            long lastWritten = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
                long now = System.currentTimeMillis();
                if (now - lastTime >= 300) {
                    callback.onSpeedChanged((written - lastWritten) * 1000 / (now - lastTime), begin + written);
                    callback.onWriteProgress(total, total - written, begin);
                    lastTime = now;
                    lastWritten = written;
                }
            }
            done = true;
        } finally {
            out.close();
            if (record != null) {
                if (done) {
                    record.deleteRecord(url);
                } else if (total > 0) {
                    record.saveRecord(url, total, begin + written);
                }
            }
        }
        callback.onWriteProgress(total, total - written, begin);
        callback.onWriteFinish(total, total - written, begin);
    }
}
