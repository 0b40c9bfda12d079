/*
 * Builds the requests for the account endpoints. Each method makes a fresh HttpRequest, appends a
 * path under account/ to UrlConfig.getApiUrl(), adds parameters, and passes it with the listener
 * to doGet or doPost from RequestDispatcher. createAccount and updateAccount build their forms the
 * same way: community flag first, then the caller's map.
 */
package com.renvozo.mtcommunity.common.network.api;

import com.renvozo.network.http.HttpRequest;
import com.renvozo.mtcommunity.common.network.api.impl.ApiResponseCallback;
import com.renvozo.mtcommunity.common.network.api.impl.RequestDispatcher;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.net.UrlConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class AccountApi extends RequestDispatcher {

    /**
     * 用户身份验证
     *
     * @param listener 回调对象
     */
    public void verifyCredentials(ApiResponseCallback listener) {
        HttpRequest client = new HttpRequest();

        client.setUrl(UrlConfig.getApiUrl() +
                "account/verify_credentials.json");
        doGet(client, listener);
    }

    /**
     * 用户取消身份验证
     *
     * @param listener 回调对象
     */
    public void deleteAccount(ApiResponseCallback listener) {
        HttpRequest client = new HttpRequest();

        client.setUrl(UrlConfig.getApiUrl() +
                "account/delete.json");
        // Sent as a POST with no form fields at all.
        doPost(client, listener);
    }

    /**
     * 注册新用户
     *
     * @param paramsMap 完成请求所需参数封装的Map对象, +is_community
     * @param listener  回调对象
     */
    public void createAccount(HashMap<String,
            String> paramsMap, ApiResponseCallback listener) {
        HttpRequest client = new HttpRequest();
        client.setUrl(UrlConfig.getApiUrl() +
                "account/create.json");
        //增加社区标志
        client.addForm("is_community", AppConfig.isCommunityEnabled() ? "1" : "0");
        // add all paramsMap
        if (paramsMap != null && !paramsMap.isEmpty()) {
            // Map entries are added after the is_community flag, so a map key of that name reaches
            // addForm a second time. Entries with a null key or value are skipped, and a null or
            // empty map sends only the flag.
            Iterator<Entry<String, String>> it = paramsMap.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, String> entry = it.next();
                if (entry.getKey() != null && entry.getValue() != null) {
                    client.addForm(entry.getKey(), entry.getValue());
                }
            }
        }
        doPost(client, listener);
    }

    /**
     * 检查某用户名是否还可以使用
     *
     * @param screenName 将要使用的用户名
     * @param listener   回调对象
     */
    public void checkScreenName(String screenName, ApiResponseCallback listener) {
        HttpRequest client = new HttpRequest();

        client.setUrl(UrlConfig.getApiUrl() +
                "account/check.json");

        // The name goes into the URL query rather than a form body, matching the GET used for this
        // endpoint.
        client.addUrlParam("screen_name", screenName);

        doGet(client, listener);
    }

    /**
     * 更新用户信息
     *
     * @param paramsMap 完成请求所需参数封装的Map对象
     * @param listener  回调对象
     */
    public void updateAccount(HashMap<String,
            String> paramsMap, ApiResponseCallback listener) {
        HttpRequest client = new HttpRequest();
        client.setUrl(UrlConfig.getApiUrl() +
                "account/update.json");
        //增加社区标志
        client.addForm("is_community", AppConfig.isCommunityEnabled() ? "1" : "0");
        // add all paramsMap
        if (paramsMap != null && !paramsMap.isEmpty()) {
            // Same form building as createAccount: flag first, then every entry whose key and
            // value are both non-null.
            Iterator<Entry<String, String>> it = paramsMap.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, String> entry = it.next();
                if (entry.getKey() != null && entry.getValue() != null) {
                    client.addForm(entry.getKey(), entry.getValue());
                }
            }
        }
        doPost(client, listener);
    }
}
