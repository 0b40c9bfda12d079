/*
 * Background task that requests update data from the server and hands the outcome to
 * PushUpdateManager's static callback. The request is sent asynchronously, so run returns at once
 * and the handlers fire later from the HTTP client. A response whose update_data object parses
 * into an UpdateData with a version above the installed one goes to onUpdateData. Every other
 * response reaching onObject, including a parse failure or a non-numeric version, yields error
 * 105, and the onResponse path yields 199. With no callback set, the result is dropped.
 */
package com.renvozo.meitupic.framework.popicon;

import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;
import com.renvozo.mtcommunity.common.network.api.impl.ApiResponseCallback;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.pushagent.bean.UpdateData;

import org.json.JSONObject;

final class UpdateCheckTask implements Runnable {
    private final PushUpdateManager owner;

    private UpdateCheckTask(PushUpdateManager owner) {
        this.owner = owner;
    }

    public static Runnable create(PushUpdateManager owner) {
        return new UpdateCheckTask(owner);
    }

    @Override
    public void run() {
        HttpRequest request = com.renvozo.pushagent.api.update.UpdateApi.buildUpdateRequest();
        HttpClient.getInstance().requestAsync(request, new ApiResponseCallback<String>() {
            @Override
            public void onObject(String response, boolean fromDb) {
                super.onObject(response, fromDb);
                try {
                    JSONObject responseJson = new JSONObject(response);
                    JSONObject jsonObject = responseJson.optJSONObject("update_data");
                    if (null != jsonObject) {
                        UpdateData updateData = PushUpdateManager.parseUpdateData(jsonObject.toString());
                        // The version is compared again here, so an offer at or below the
                        // installed version falls through to error 105.
                        if (updateData != null && PushUpdateManager.callback != null && Integer.parseInt(updateData.version) > AppConfig.getInstance().getVersionCode()) {
                            PushUpdateManager.callback.onUpdateData(updateData);
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Any JSON or number failure above also ends in the 105 report below.
                    e.printStackTrace();
                }

                if (PushUpdateManager.callback != null) {
                    PushUpdateManager.callback.onError(105);
                }
            }

            @Override
            protected boolean isRetCheckEnabled() {
                return false;
            }

            @Override
            public void onResponse(ResponseBean responseBean) {
                super.onResponse(responseBean);
                if (PushUpdateManager.callback != null) {
                    PushUpdateManager.callback.onError(199);
                }
            }
        });
    }
}
