/*
 * Builds and sends the encrypted AB code request and decodes its reply. requestCodes validates the
 * config, encodes the body with RequestEncoder, posts it to the test or production endpoint
 * through the shared HttpClient, and hands the response to the given callback. parseResponse turns
 * the raw reply bytes into an ABTestingResponse built with the same config, whose encrypt key
 * decrypts the payload.
 */
package com.renvozo.library.abtesting;

import android.util.Log;

import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.callback.HttpCallback;

public class ABTestingApi {

    private final ABTestingConfig config;

    ABTestingApi(ABTestingConfig config) {
        this.config = config;
    }

    ABTestingResponse parseResponse(byte[] data) {
        return new ABTestingResponse(config, data);
    }

    void requestCodes(HttpCallback callback, boolean async) {
        // When the config is invalid or encoding fails, the method returns without sending
        // anything and the callback is never invoked.
        if (!ABTestingManager.isConfigValid(config)) {
            return;
        }
        byte[] requestContent = RequestEncoder.encodeRequest(config);
        if (requestContent == null || requestContent.length == 0) {
            Log.e("ABTestingAPI", "ABTesting requestContent=null");
            return;
        }

        String url;
        if (config.isTest()) {
            url = "http://test.abtest.example/ab_allot";
        } else {
            url = "https://abtest.example/ab_allot";
        }

        if (ABTestingManager.isDebug()) {
            Log.d("ABTestingAPI", "requestABTestingCode url=" + url);
        }

        HttpRequest httpRequest = new HttpRequest("POST", url);
        httpRequest.setBody("", requestContent);
        if (async) {
            HttpClientHolder.getInstance().requestAsync(httpRequest, callback);
        } else {
            HttpClientHolder.getInstance().execute(httpRequest, callback);
        }
    }
}
