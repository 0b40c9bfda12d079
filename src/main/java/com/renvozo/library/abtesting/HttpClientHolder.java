/*
 * Lazily creates one shared HttpClient using double-checked locking; the volatile field lets the
 * unsynchronized fast path see a fully built instance.
 */
package com.renvozo.library.abtesting;

import com.renvozo.network.http.HttpClient;

public final class HttpClientHolder {

    private static volatile HttpClient instance;

    public static HttpClient getInstance() {
        if(instance != null) {
            return instance;
        }
        synchronized (HttpClientHolder.class) {
            if (instance == null) {
                instance = new HttpClient();
            }
            return instance;
        }
    }
}
