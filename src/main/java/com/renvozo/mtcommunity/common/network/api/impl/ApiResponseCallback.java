/*
 * Turns one HTTP result into typed callbacks. Failures of transport, status, body or envelope
 * parsing become a ResponseBean passed to onResponse, and so do envelopes with a non-zero ret.
 * Successful data is parsed into T and routed to onData, or to onList when it is an array.
 * Subclasses choose the path by the type argument they fix for T, by passing a JsonDeserializer,
 * and by overriding isRetCheckEnabled or useBooleanAdapter. RequestDispatcher sets the cache key
 * before executing, and every completion unregisters that key from ClientRegistry before any
 * callback runs.
 */
package com.renvozo.mtcommunity.common.network.api.impl;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.renvozo.app.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtcommunity.accounts.login.LoginManager;
import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;
import com.renvozo.mtcommunity.common.network.ClientRegistry;
import com.renvozo.mtcommunity.common.network.LogoutHelper;
import com.renvozo.mtcommunity.common.utils.gson.GsonProvider;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.callback.HttpCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ApiResponseCallback<T> extends HttpCallback {

    protected final String tag = this.getClass().getSimpleName();
    /**
     * Type argument T as read at construction; null when the subclass does not fix it, which sends
     * data down the raw-text path.
     */
    private Type dataType;
    /**
     * When non-null, data is parsed with a Gson that has only this adapter registered for
     * dataType, and the result always goes to onData, even for arrays.
     */
    private JsonDeserializer deserializer;
    private String requestName = null;
    private long requestTime = 0;
    /**
     * URL set by RequestDispatcher when it registers the request; empty or null means there is
     * nothing to unregister.
     */
    private String cacheKey = null;

    public ApiResponseCallback(JsonDeserializer deserializer, String requestName) {
        this.deserializer = deserializer;
        // getClass() is the runtime subclass, so this reads its direct superclass: for new
        // ApiResponseCallback<Foo>() {} params[0] is Foo, while a subclass extending the raw type
        // yields a plain Class here and dataType stays null.
        Type type = this.getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type[] params = ((ParameterizedType) type).getActualTypeArguments();
            dataType = params[0];
        } else {
            dataType = null;
        }
        this.requestName = requestName;
    }

    public ApiResponseCallback() {
        this(null, null);
    }

    /**
     * Returning false skips the ret check, so any envelope that parses is treated as success.
     */
    protected boolean isRetCheckEnabled() {
        return true;
    }

    /**
     * Returning true makes gson() use the instance that reads booleans as 0/1; the deserializer
     * path does not go through gson().
     */
    protected boolean useBooleanAdapter(){
        return false;
    }

    /**
     * In this class it only receives failures; a successful envelope goes to onData or onList
     * instead, never here.
     */
    public void onResponse(final ResponseBean response) {
    }

    /**
     * Forwards to onObject, which PagerResponseCallback overrides to unpack paged results.
     */
    public void onData(final ResponseBean resp, final T data, final boolean useCached) {
        onObject(data, false);
    }

    public void onObject(final T data, final boolean useCached){
        handleData(data, false);
    }


    public void onList(ArrayList<T> list, boolean useCache){

    }

    private void handleData(T data, boolean useCache){

    }

    public void setCacheKey(String url){
        cacheKey = url;
    }

    private void releaseRequest(){
        if (!TextUtils.isEmpty(cacheKey)) {
            ClientRegistry.unregister(cacheKey);
        }
    }

    @Override
    public void onException(HttpRequest request, Exception e) {
        // Releases the registry entry before reporting, as every completion does.
        releaseRequest();
        ResponseBean result = new ResponseBean();
        result.setNetworkError(true);
        result.setError(e.getMessage());
        onResponse(result);
    }

    @Override
    public void onResponse(int responseCode, Map<String, List<String>> headers, String responseBody) {
        releaseRequest();

        // Any status other than 200 is a network error, e.g. 500 gives error "Http Response Code
        // is : 500" plus the localized network message.
        if (200 != responseCode) {
            ResponseBean result = new ResponseBean();
            result.setNetworkError(true);
            result.setMsg(BaseApplication.getApplication().getString(R.string.feedback_error_network));
            result.setError("Http Response Code is : " + responseCode);
            onResponse(result);
        } else if (TextUtils.isEmpty(responseBody)) {
            ResponseBean result = new ResponseBean();
            result.setNetworkError(true);
            result.setMsg(BaseApplication.getApplication().getString(R.string.feedback_error_network));
            result.setError("Http Response Body is null");
            onResponse(result);
        } else {
            ResponseBean response;
            try {
                // A body that is not valid JSON lands in the catch below; that result is not
                // marked as a network error.
                response = gson().fromJson(responseBody, ResponseBean.class);
            } catch (Exception e) {
                ResponseBean result = new ResponseBean();
                result.setError(e.getMessage());
                onResponse(result);
                return;
            }
            if (isRetCheckEnabled() && 0 != response.getRet()) { // 异常回复
                // Token expiry logs the user out with the server message and does not call
                // onResponse.
                if (response.isTokenExpired()) {// Token过期
                    LogoutHelper.logoutWithMessage(response.getMsg());
                } else {
                    // For a blocked account the message is cleared before onResponse.
                    if (ResponseBean.ERROR_CODE_ACCOUNT_HAVE_BEEN_BLOCK == response.getError_code()) {
                        response.setMsg("");
                    }
                    onResponse(response);
                }
                // Runs after whichever branch above was taken, so the blocked-account code also
                // triggers login-conflict handling.
                if (ResponseBean.ERROR_CODE_ACCOUNT_HAVE_BEEN_BLOCK == response.getError_code()) {
                    LoginManager.onLoginConflict();
                }
            } else { // 正常回复
                try {
                    JsonArray items;
                    JsonElement data = response.getData();
                    // A null or String type skips object parsing; the else branch hands over the
                    // JSON text instead.
                    if (dataType != null && !dataType.equals(String.class)) { // 数据处理
                        if (deserializer != null) {
                            // A new Gson is built for each response so the deserializer applies
                            // only to this callback's type.
                            GsonBuilder builder = new GsonBuilder();
                            Gson gson = builder.registerTypeAdapter(
                                    dataType, deserializer).create();
                            onData(response, (T) gson.fromJson(response.getData(),
                                    dataType), false);
                        } else {
                            if (data == null) {
                                onData(response, null, false);
                            } else if (data.isJsonArray()) {// 通过response的data直接返回了数组的情况
                                items = data.getAsJsonArray();
                                ArrayList<T> results = new ArrayList<>();
                                for (int index = 0; index < items.size(); index++) {
                                    results.add((T) gson().fromJson(
                                            items.get(index), dataType));
                                }
                                onList(results, false);
                            } else if (data.getAsJsonObject().has("items")) { // 通过response的data有items字段的情况
                                items = data.getAsJsonObject().get("items").getAsJsonArray();

                                ArrayList<T> results = new ArrayList<>();

                                for (int index = 0; index < items.size(); index++) {
                                    results.add((T) gson().fromJson(
                                            items.get(index), dataType));
                                }
                                onList(results, false);
                            } else {
                                onData(response, (T) gson().fromJson(data,
                                        dataType), false);
                            }
                        }
                    } else {
                        // Delivers the JSON text of data, so an object {"a":1} arrives as that
                        // string and a JSON string keeps its quotes.
                        onData(response, (T) (data == null ? null : data.toString()), false);
                    }
                } catch (Exception e) {
                    ResponseBean result = new ResponseBean();
                    result.setError(e.getMessage());
                    onResponse(result);
                }
            }
        }
    }

    private Gson gson(){
        return useBooleanAdapter() ? GsonProvider.getBooleanGson() : GsonProvider.getGson();
    }
}
