package com.renvozo.network.http.callback;

import java.net.InetAddress;

/**
 * Stand-in for the maker's HTTP wrapper (what its interceptors report about a request).
 */
public interface RequestReporter {
    void reportAddress(String url, InetAddress address, int port);

    void reportError(String url, Exception e);

    void reportDuration(String url, float millis);
}
