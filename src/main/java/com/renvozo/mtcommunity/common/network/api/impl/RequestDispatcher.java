/*
 * Base for API classes that send requests. A call may be answered by a local test config.
 * Otherwise the URL is registered in ClientRegistry and given to the callback as its key, shared
 * parameters are added, and the shared HttpClient executes the request.
 */
package com.renvozo.mtcommunity.common.network.api.impl;

import com.renvozo.meitupic.framework.util2.CommunityParams;
import com.renvozo.mtcommunity.common.CommunityConfig;
import com.renvozo.mtcommunity.common.network.ApiHostLoader;
import com.renvozo.mtcommunity.common.network.ClientRegistry;
import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;

public abstract class RequestDispatcher {

    /**
     * Override to return false to skip registration; the callback then has no key to release.
     */
    protected boolean shouldCache(String url) {
        return true;
    }

    protected void doGet(HttpRequest request, ApiResponseCallback callback) {
        if (CommunityConfig.getEnabled() && ApiHostLoader.loadLocalTestConfig(request, callback, "GET")) {
            return;
        }
        if (shouldCache(request.getUrl())) {
            callback.setCacheKey(request.getUrl());
            ClientRegistry.register(request.getUrl(), request);
        }
        CommunityParams.addParams(request);
        HttpClient.getInstance().execute(request, callback);
    }

    /**
     * Synchronized on the dispatcher, unlike doGet, and adds parameters through the replacing
     * variant.
     */
    protected synchronized void doPost(HttpRequest request, ApiResponseCallback callback) {
        if (CommunityConfig.getEnabled() && ApiHostLoader.loadLocalTestConfig(request, callback, "POST")) {
            return;
        }
        if (shouldCache(request.getUrl())) {
            callback.setCacheKey(request.getUrl());
            ClientRegistry.register(request.getUrl(), request);
        }
        CommunityParams.addParamsReplacing(request);
        HttpClient.getInstance().execute(request, callback);
    }

}
