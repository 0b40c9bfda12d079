/*
 * Builds the two prize claw HTTP requests against the API base URL, a GET for the show status and
 * a POST carrying task_type for an opportunity. Each request is returned so callers can cancel it.
 */
package com.renvozo.prizeclaw.api;

import com.renvozo.network.http.HttpRequest;
import com.renvozo.mtcommunity.common.network.api.impl.ApiResponseCallback;
import com.renvozo.mtcommunity.common.network.api.impl.RequestDispatcher;
import com.renvozo.net.UrlConfig;

public class PrizeClawApi extends RequestDispatcher {

   public HttpRequest requestStatus(final ApiResponseCallback callback) {
        final HttpRequest request = new HttpRequest();
        // 设置API地址
        request.setUrl(UrlConfig.getApiUrl() + "tool/activity/is_show_zhua_wa_wa_icon.json");
        doGet(request, callback);
        return request;
    }

    public HttpRequest requestOpportunity(final ApiResponseCallback callback,String taskType) {
        final HttpRequest request = new HttpRequest();
        // 设置API地址
        request.setUrl(UrlConfig.getApiUrl() + "tool/activity/obtain_zhua_wa_wa_opportunity.json");
        // taskType is sent as given, without checks.
        request.addParam("task_type",taskType);
        doPost(request, callback);
        return request;
    }
}
