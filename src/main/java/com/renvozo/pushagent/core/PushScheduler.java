/*
 * Fetches every push data type in one request and hands each part to its own listener. schedule
 * keeps only the types whose listener exists and is enabled, calling prepare on each, and sends
 * nothing if none remain. dispatch splits the response JSON by each type's key. Each listener then
 * gets the raw text through onRawData and afterwards the parsed value, or null, through onParsed.
 * Builder only collects types into a list for the constructor.
 */
package com.renvozo.pushagent.core;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtcommunity.common.network.api.impl.ApiResponseCallback;
import com.renvozo.network.http.HttpClient;
import com.renvozo.pushagent.api.update.UpdateApi;
import com.renvozo.pushagent.core.datatype.PushDataType;
import com.renvozo.pushagent.core.listener.PushListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 拉取推送数据（一个请求返回所有类型），按类型分发给各自的监听
 */
public class PushScheduler {
    private static final String TAG = "PushScheduler";

    /**
     * Kept as passed. The list from Builder.build is the builder's own list, so later add calls
     * change it too.
     */
    private final List<PushDataType<?>> types;

    public PushScheduler(List<PushDataType<?>> types) {
        this.types = types;
    }

    public void schedule(Context context) {
        final List<PushDataType<?>> enabled = new ArrayList<>();
        for (PushDataType<?> type : types) {
            PushListener listener = type.getListener();
            // Types without a listener are dropped here. dispatch depends on this because it calls
            // the listener without checking for null.
            if (listener != null && listener.isEnabled()) {
                // prepare runs on the caller's thread before the request is sent.
                listener.prepare();
                enabled.add(type);
            }
        }
        if (enabled.isEmpty()) {
            return;
        }
        // Only the types enabled at schedule time are dispatched when the asynchronous response
        // arrives.
        HttpClient.getInstance().requestAsync(UpdateApi.buildUpdateRequest(), new ApiResponseCallback<String>() {
            @Override
            protected boolean isRetCheckEnabled() {
                return false;
            }

            @Override
            public void onObject(String response, boolean fromDb) {
                super.onObject(response, fromDb);
                dispatch(enabled, response);
            }
        });
    }

    static void dispatch(List<PushDataType<?>> types, String response) {
        JSONObject data;
        try {
            // A body that is not JSON is logged and nothing is dispatched, so no listener hears
            // about this fetch.
            data = new JSONObject(response);
        } catch (Exception e) {
            Debug.error(TAG, "push data is not json: " + response);
            return;
        }
        // One Gson instance is reused for every type in this response.
        Gson gson = new Gson();
        for (PushDataType<?> type : types) {
            // A key absent from the response skips that type completely: neither onRawData nor
            // onParsed is called.
            if (!data.has(type.getKey())) {
                continue;
            }
            // A JSON null comes back as JSONObject.NULL, whose text is "null" and is treated below
            // as no data. Arrays and objects become their JSON text.
            String raw = data.opt(type.getKey()).toString();
            PushListener listener = type.getListener();
            listener.onRawData(raw);
            Object parsed = null;
            // Empty or "null" text skips parsing, and a parse exception is only logged. Either way
            // onParsed receives null, so listeners must handle it.
            if (!TextUtils.isEmpty(raw) && !"null".equals(raw)) {
                try {
                    parsed = type.parse(gson, raw);
                } catch (Exception e) {
                    Debug.error(TAG, type.getKey() + " parse error");
                }
            }
            listener.onParsed(parsed);
        }
    }

    public static class Builder {
        private final List<PushDataType<?>> types = new ArrayList<>();

        public Builder add(PushDataType<?> type) {
            types.add(type);
            return this;
        }

        public List<PushDataType<?>> build() {
            // Returns the internal list itself, not a copy.
            return types;
        }
    }
}
