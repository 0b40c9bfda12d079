package com.renvozo.network.http;

/**
 * Stand-in for the maker's HTTP wrapper (per-request timeouts, in milliseconds; 0 keeps the
 * client's).
 */
public class TokenTimeouts {
    long connectTimeout;
    long readTimeout;
    long writeTimeout;

    public void setConnectTimeout(long millis) {
        connectTimeout = millis;
    }

    public void setReadTimeout(long millis) {
        readTimeout = millis;
    }

    public void setWriteTimeout(long millis) {
        writeTimeout = millis;
    }
}
