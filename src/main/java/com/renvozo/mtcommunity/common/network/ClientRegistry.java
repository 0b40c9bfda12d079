/*
 * Keeps at most one HttpRequest per tag in a static ConcurrentHashMap. register cancels whatever
 * request already holds the tag before storing the new one, and unregister only drops the entry
 * without cancelling it.
 */
package com.renvozo.mtcommunity.common.network;

import android.text.TextUtils;

import com.renvozo.network.http.HttpRequest;

import java.util.concurrent.ConcurrentHashMap;

public class ClientRegistry {

    private static ConcurrentHashMap<String, HttpRequest> clients
            = new ConcurrentHashMap<String, HttpRequest>();

    /**
     * 注册后HttpClient，如果已经存在该Client则先取消请求
     *
     * @param uniqueName TAG
     * @param httpClient 要注册的HttpRequest
     */
    public static void register(String uniqueName, HttpRequest httpClient) {
        // An empty tag or a null request is ignored, leaving any existing entry untouched.
        if (!TextUtils.isEmpty(uniqueName) && httpClient != null) {
            HttpRequest client = clients.get(uniqueName);
            if (client != null) {
                client.cancel();
            }

            clients.put(uniqueName, httpClient);
        }
    }

    /**
     * 根据标识TAG，移除请求
     *
     * @param uniqueKey TAG
     */
    public static void unregister(String uniqueKey) {
        if (!TextUtils.isEmpty(uniqueKey)) {
            clients.remove(uniqueKey);
        }
    }
}
