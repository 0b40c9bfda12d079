/*
 * Builds HTTP requests for the material center API. createMaterialRequest uses the detail endpoint
 * with an id when materialId is positive, and the center endpoint otherwise. createListRequest
 * maps a sub-module id to a sticker or creator endpoint and adds id, cursor and page-size params.
 * Both add is_test when the API test mode is nonzero, and both append the community params last.
 */
package com.renvozo.meitupic.materialcenter.core.common;

import com.renvozo.meitupic.framework.util2.CommunityParams;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.network.http.HttpRequest;

public class MaterialRequestFactory {
    public static HttpRequest createMaterialRequest(long materialId) {
        HttpRequest request = new HttpRequest();
        String apiPath = materialId > 0 ? "tool/material/detail.json" : "tool/material/center.json";
        request.setUrl(AppConfig.buildApiUrl(apiPath));
        if (AppConfig.getApiTestMode() != 0) {
            request.addParam("is_test", "1");
        }

        if (materialId > 0) {
            request.addParam("id", materialId + "");
        }

        CommunityParams.addParams(request);
        return request;
    }

    public static HttpRequest createListRequest(
            int subModuleId, long subContentId, String cursor, RequestCallback
            requestCallback) {

        HttpRequest request = new HttpRequest();
        String apiPath = "";
        // An unlisted subModuleId leaves apiPath empty, and buildApiUrl is then called with "".
        switch (subModuleId) {
            case 1001:
                apiPath = "tool/sticker/recommend_list.json";
                break;
            case 1002:
                apiPath = "tool/sticker/store.json";
                // Store and single-sticker lists ask for pages of 50 items; the other modules send
                // no count.
                request.addParam("count", "50");
                break;
            case 1003:
                apiPath = "tool/sticker/detail.json";
                break;
            case 1004:
                apiPath = "tool/sticker/single.json";
                request.addParam("count", "50");
                break;
            case 1005:
                apiPath = "tool/creator/show.json";
                break;
            default:
                break;
        }
        request.setUrl(AppConfig.buildApiUrl(apiPath));
        if (AppConfig.getApiTestMode() != 0) {
            request.addParam("is_test", "1");
        }

        if (subContentId > 0) {
            // the creator list (1005) is looked up by user id
            request.addParam(1005 == subModuleId ? "uid" : "id", subContentId + "");
        }

        // A null cursor sends no cursor param; any other value is sent as given, including an
        // empty string.
        if (cursor != null) {
            request.addParam("cursor", cursor);
        }

        // The callback sees the request with its URL and list params but before the community
        // params are added; a null callback throws a NullPointerException here.
        requestCallback.onRequestCreated(request);

        CommunityParams.addParams(request);
        return request;
    }

    public interface RequestCallback {
        void onRequestCreated(HttpRequest request);
    }
}
