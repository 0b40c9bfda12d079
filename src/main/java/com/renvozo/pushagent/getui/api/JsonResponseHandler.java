/*
 * Callback that parses an HttpResponse body into the handler's type argument, a list of it, or an
 * ErrorBean, and reports each outcome twice. First it calls onResult, onListResult, onApiError or
 * onRequestFailed on the thread that delivered the response. It then posts onSuccess,
 * onListSuccess, onError or onFinish to a main-looper Handler. ApiRequest calls onStartRequest
 * before sending, so log lines carry the request path. Every outcome ends by posting
 * dismissProgress, which dismisses a shown DialogFragment only when a FragmentManager was given.
 */
package com.renvozo.pushagent.getui.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.HttpResponse;
import com.renvozo.network.http.callback.HttpCallback;
import com.renvozo.library.util.Debug.Debug;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class JsonResponseHandler<T> extends HttpCallback {
    private boolean finished;
    private boolean cancelled;
    protected String logTag;
    private DialogFragment dialogFragment;
    private FragmentManager fragmentManager;
    private Class entityClass;
    private String requestTag;// 当前请求的path
    private String tag;

    GsonBuilder gsonBuilder;
    /**
     * These are the msg.what values matched in handleMessage: 0 error, 1 single object, 2 list, 3
     * finish.
     */
    private final int MSG_ERROR;
    private final int MSG_SUCCESS;
    private final int MSG_LIST;
    private final int MSG_COMPLETE;
    Handler handler;

    public JsonResponseHandler() {
        this.requestTag = "";
        this.tag = "";
        this.cancelled = false;
        this.logTag = ApiRequest.TAG;
        this.gsonBuilder = new GsonBuilder();
        this.MSG_ERROR = 0;
        this.MSG_SUCCESS = 1;
        this.MSG_LIST = 2;
        this.MSG_COMPLETE = 3;
        // Bound to the main looper, so the onSuccess-style callbacks run on the UI thread
        // whichever thread called onResponse.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        JsonResponseHandler.this.onSuccess(msg.arg1, (T) msg.obj);
                        break;
                    case 2:
                        JsonResponseHandler.this.onListSuccess(msg.arg1, (ArrayList<T>) msg.obj);
                        break;
                    case 0:
                        JsonResponseHandler.this.onError((ErrorBean) msg.obj);
                        break;
                    case 3:
                        JsonResponseHandler.this.onFinish();
                        break;
                }
            }
        };
        // T is read from the generic superclass, so the concrete class must directly extend
        // JsonResponseHandler with a concrete type, e.g. new JsonResponseHandler<Foo>() {}. A raw
        // subclass or a type-variable argument makes one of these casts fail.
        final Type type = this.getClass().getGenericSuperclass();
        this.entityClass = (Class) ((ParameterizedType) type).getActualTypeArguments()[0];
    }

    /**
     * Runs onStart synchronously inside the constructor and posts onInit to the main thread; the
     * no-argument constructor does neither.
     */
    public JsonResponseHandler(final FragmentManager fragmentManager) {
        this();
        this.fragmentManager = fragmentManager;
        this.initialize();
    }

    public JsonResponseHandler(final String hint, final FragmentManager fragmentManager) {
        this();
        this.tag = hint;
        this.fragmentManager = fragmentManager;
        this.initialize();
    }

    @Override
    public void onResponse(final HttpResponse response) {
        final int statusCode = response.code();
        final String text = response.bodyString();
        // Codes 401 through 999 go straight to onRequestError with the body; 400 and lower are
        // parsed.
        if (statusCode > 400 && statusCode < 1000) {
            this.onRequestError(text);
            return;
        }
        final Gson gson = this.gsonBuilder.create();
        try {
            // A body counts as an API error only when it contains both quoted keys "error" and
            // "error_code"; such a body never reaches the entity parse.
            if (!TextUtils.isEmpty(text) && text.contains("\"error\"")
                    && text.contains("\"error_code\"")) {
                final ErrorBean apiError = gson.fromJson(text, ErrorBean.class);
                apiError.setStatusCode(statusCode);
                Debug.debug(this.logTag, "[" + this.requestTag + "] onAPIError - error:\r\n"
                        + apiError.toString());
                this.onApiError();
                this.handler.obtainMessage(0, apiError).sendToTarget();
            } else {
                try {
                    Debug.debug(this.logTag, "### ON RESPONSE text: " + text);
                    // An empty body makes Gson return null, which leads to onRequestError below.
                    final Object object = gson.fromJson(text, this.entityClass);
                    if (object != null && object.getClass() != null) {
                        Debug.debug(this.logTag, "[" + this.requestTag + "] onCompelete[" + statusCode
                                + "] - " + object.getClass().getName() + ":\r\n"
                                + object.toString() + " statusCode=" + statusCode);
                        // onResult runs here on the response thread before the message is queued,
                        // so it always precedes onSuccess.
                        this.onResult(statusCode, (T) object);
                        final Message message = this.handler.obtainMessage(1, object);
                        message.arg1 = statusCode;
                        message.sendToTarget();
                    } else {
                        this.onRequestError(text);
                    }
                } catch (JsonSyntaxException jsonsE) {
                    try {
                        final JSONArray array = new JSONArray(text);
                        final ArrayList<T> list = new ArrayList<T>();
                        // An empty array still delivers an empty list through onListResult and
                        // onListSuccess rather than an error; elements that parse to null are left
                        // out.
                        if (array.length() == 0) {
                            Debug.debug(this.logTag, "[" + this.requestTag + "] onCompelete["
                                    + statusCode + "] ArrayList - empty");
                        } else {
                            for (int i = 0; i < array.length(); ++i) {
                                final Object item = gson.fromJson(array.getString(i),
                                        this.entityClass);
                                if (item != null && item.getClass() != null) {
                                    Debug.debug(this.logTag,
                                            "[" + this.requestTag + "] onCompelete[" + statusCode
                                            + "] - " + item.getClass().getName() + ":\r\n"
                                            + item.toString() + " statusCode=" + statusCode);
                                    list.add((T) item);
                                }
                            }
                            Debug.debug(this.logTag, "[" + this.requestTag + "] onCompelete["
                                    + statusCode + "] ArrayList - " + list.getClass()
                                    + ": list.size()=" + list.size());
                        }
                        this.onListResult(statusCode, list);
                        final Message listMessage = this.handler.obtainMessage(2, list);
                        listMessage.arg1 = statusCode;
                        listMessage.sendToTarget();
                    } catch (JSONException e) {
                        Debug.printException(e);
                        this.onRequestError(text);
                    } catch (JsonParseException e) {
                        Debug.printException(e);
                        this.onRequestError(text);
                    } catch (Exception e) {
                        Debug.printException(e);
                        this.onRequestError(text);
                    }
                } catch (JsonParseException e) {
                    Debug.printException(e);
                    this.onRequestError(text);
                } catch (Exception e) {
                    Debug.printException(e);
                    this.onRequestError(text);
                }
            }
        }finally {
            this.finishRequest();
        }
    }

    @Override
    public void onException(final HttpRequest request, final Exception exception) {
        // Transport failures take the same error path, with the exception's text as the message.
        this.onRequestError(exception.toString());
    }

    /**
     * Calls onRequestFailed on the current thread, then posts code 3 so onFinish runs on the main
     * thread; onError is not called on this path.
     */
    public void onRequestError(final String message) {
        Debug.error(this.logTag, message);
        this.onRequestFailed();
        this.handler.obtainMessage(3).sendToTarget();
        this.finishRequest();
    }

    public void onStart() {
    }

    public void onSuccess(final int statusCode, final T object) {
    }

    public void onListSuccess(final int statusCode, final ArrayList<T> objects) {
    }

    public void onFinish() {
    }

    public void onError(final ErrorBean exception) {
    }

    private void initialize() {
        this.onStart();
        this.scheduleInit();
    }

    private void scheduleInit() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                JsonResponseHandler.this.onInit();
            }
        });
    }

    private void onInit() {
    }

    private void finishRequest() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                JsonResponseHandler.this.dismissProgress();
            }
        });
    }

    /**
     * Pending transactions run first so that a dialog whose show is still queued counts as added
     * and gets dismissed. Failures in either step are logged and ignored. finished is set only
     * when a FragmentManager exists.
     */
    private void dismissProgress() {
        if (this.fragmentManager != null) {
            try {
                this.fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                Debug.logException(this.logTag, e);
            }
            if (this.dialogFragment != null && this.dialogFragment.isAdded()) {
                try {
                    this.dialogFragment.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.finished = true;
        }
    }

    /**
     * Stores the path that every later log line of this handler is prefixed with.
     */
    public void onStartRequest(final String path) {
        this.requestTag = path;
        Debug.info(this.logTag, "[" + this.requestTag + "] onStartRequest - ");
    }

    public void onResult(final int statusCode, final T object) {
    }

    public void onListResult(final int statusCode, final ArrayList<T> objects) {
    }

    public void onRequestFailed() {
    }

    public void onApiError() {
    }
}
