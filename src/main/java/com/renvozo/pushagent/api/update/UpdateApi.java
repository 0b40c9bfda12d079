/*
 * Builds the one request for all push data: the UrlConfig API base plus push/data.json, with
 * CommunityParams adding its parameters. PushScheduler sends it asynchronously.
 */
package com.renvozo.pushagent.api.update;

import com.renvozo.meitupic.framework.util2.CommunityParams;
import com.renvozo.net.UrlConfig;
import com.renvozo.network.http.HttpRequest;

/**
 * 推送数据接口：返回各类型推送数据（其中 update_data 为版本更新）
 */
public class UpdateApi {

    public static HttpRequest buildUpdateRequest() {
        HttpRequest request = new HttpRequest();
        request.setUrl(UrlConfig.getApiUrl() + "push/data.json");
        CommunityParams.addParams(request);
        return request;
    }
}
