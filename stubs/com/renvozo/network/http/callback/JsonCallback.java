package com.renvozo.network.http.callback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's HTTP wrapper (callback that parses the body as a JSON object; null when
 * it is none).
 */
public abstract class JsonCallback extends HttpCallback {

    @Override
    public void onResponse(int statusCode, Map<String, List<String>> headers, String body) {
        JSONObject object = null;
        if (body != null) {
            try {
                object = new JSONObject(body);
            } catch (JSONException e) {
                object = null;
            }
        }
        onResponse(statusCode, headers, object);
    }

    public void onResponse(int statusCode, Map<String, List<String>> headers, JSONObject object) {
    }
}
