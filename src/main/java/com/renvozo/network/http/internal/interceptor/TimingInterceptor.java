/*
 * Measures how long each request takes through the rest of the OkHttp chain, and passes errors and
 * durations to reporter when one is set.
 */
package com.renvozo.network.http.internal.interceptor;

import com.renvozo.network.http.callback.RequestReporter;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 获取请求时间的拦截器
 */
public class TimingInterceptor implements Interceptor {
    private RequestReporter reporter;

    @Override
    public Response intercept(Chain chain) throws IOException {
        //开始时间
        long interval;
        long timeStart = System.nanoTime();
        String url = null;
        Request request = null;
        try {
            request = chain.request();
            return chain.proceed(request);
        } catch (Exception e) {
            if (reporter != null) {
                if (request != null && request.url() != null) {
                    url = request.url().toString();
                }
                reporter.reportError(url, e);
            }
            // Rethrowing the caught Exception compiles because Java's precise rethrow limits it to
            // the IOException or unchecked types the try block can throw.
            throw e;
        } finally {
            long timeEnd = System.nanoTime();
            interval = timeEnd - timeStart;
            //服务器返回数据后计算消耗时间
            if (reporter != null) {
                if (request != null && request.url() != null) {
                    url = request.url().toString();
                }
                // Runs in finally, so failed requests report a duration too. Dividing nanoseconds
                // by a million gives milliseconds, e.g. 250000000 ns reports 250.0.
                reporter.reportDuration(url, (float) (interval / (1000.0 * 1000.0)));
            }

        }
    }
}
