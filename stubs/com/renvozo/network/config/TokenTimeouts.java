package com.renvozo.network.config;

/**
 * Stand-in for the maker's HTTP wrapper (per-request timeouts, in milliseconds).
 */
public class TokenTimeouts {
    public static final long DEFAULT_CONNECT_TIMEOUT = 10000L;
    public static final long DEFAULT_READ_TIMEOUT = 10000L;
    public static final long DEFAULT_WRITE_TIMEOUT = 10000L;

    private long connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private long readTimeout = DEFAULT_READ_TIMEOUT;
    private long writeTimeout = DEFAULT_WRITE_TIMEOUT;

    public void setConnectTimeout(long millis) {
        connectTimeout = millis;
    }

    public void setReadTimeout(long millis) {
        readTimeout = millis;
    }

    public void setWriteTimeout(long millis) {
        writeTimeout = millis;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }
}
