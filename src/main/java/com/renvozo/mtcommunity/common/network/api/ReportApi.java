/*
 * Posts statistics and share reports to two fixed endpoints through RequestDispatcher, with
 * shouldCache returning false for every tag. reportStats sends a path plus the params object
 * serialized as one JSON string field. reportShare turns each top-level JSON member into its own
 * form field.
 */
package com.renvozo.mtcommunity.common.network.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.mtcommunity.common.network.api.impl.ApiResponseCallback;
import com.renvozo.mtcommunity.common.network.api.impl.RequestDispatcher;
import com.renvozo.net.UrlConfig;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *
 * 数据上报
 */

public class ReportApi extends RequestDispatcher {

    /**
     * Both URLs are built once when the class loads, so they use whatever UrlConfig.getApiUrl()
     * returned at that moment.
     */
    private final static String STATS_REPORT_URL =
            UrlConfig.getApiUrl() + "stats/report.json";
    private final static String SHARE_REPORT_URL =
            UrlConfig.getApiUrl() + "share/report.json";


    @Override
    protected boolean shouldCache(String tag) {
        return false;
    }

    public void reportStats(String path, JsonObject params, ApiResponseCallback listener) {
        // A null params object sends nothing and never calls the listener.
        if (params == null) {
            return;
        }

        HttpRequest client = new HttpRequest();

        client.addForm("path", path);
        // An empty object sends only the path field.
        if (params != null && params.size() != 0) {
            client.addForm("param", params.toString());
        }
        client.setUrl(STATS_REPORT_URL);

        doPost(client, listener);
    }

    /**
     * 分享上报，params 中的每一项作为表单参数提交
     */
    public void reportShare(JsonObject params, ApiResponseCallback listener) {
        if (params == null) {
            return;
        }
        HttpRequest client = new HttpRequest();

        Set<Map.Entry<String, JsonElement>> jsonEntriesSet = params.entrySet();
        if (jsonEntriesSet != null) {
            Iterator<Map.Entry<String, JsonElement>> iterator = jsonEntriesSet.iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    Map.Entry<String, JsonElement> jsonEntry = iterator.next();
                    if (jsonEntry != null) {
                        String key = jsonEntry.getKey();
                        if (jsonEntry.getValue() != null) {
                            // getAsString works for primitive values; a JSON null or a nested
                            // object makes it throw before any request is sent.
                            String value = jsonEntry.getValue().getAsString();
                            client.addForm(key, value);
                        }
                    }
                }
            }
        }
        client.setUrl(SHARE_REPORT_URL);
        doPost(client, listener);
    }
}
