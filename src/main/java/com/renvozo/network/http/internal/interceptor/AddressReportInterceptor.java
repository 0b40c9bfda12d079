/*
 * Reports the socket address and port a request actually connected to, paired with its full URL
 * string. The address is read from chain.connection() before proceeding, so this works only as an
 * OkHttp network interceptor, where a connection exists. If proceed throws, nothing is reported.
 */
package com.renvozo.network.http.internal.interceptor;

import com.renvozo.network.http.callback.RequestReporter;

import java.io.IOException;
import java.net.InetSocketAddress;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 获取请求真实地址的拦截器
 */
public class AddressReportInterceptor implements Interceptor {
    private RequestReporter reporter;

    @Override
    public Response intercept(Chain chain) throws IOException {
        String host = null;
        Request request = chain.request();
        if (request != null && request.url() != null) {
            host = request.url().toString();
        }
        // 获取真实链接并反馈
        Connection connection = chain.connection();
        InetSocketAddress address = connection.route().socketAddress();
        Response response = chain.proceed(request);
        if (reporter != null) {
            reporter.reportAddress(host, address.getAddress(), address.getPort());
        }
        return response;
    }
}
