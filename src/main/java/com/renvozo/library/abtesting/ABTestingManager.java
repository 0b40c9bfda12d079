/*
 * Static entry point that fetches AB group codes, stores them in SharedPreferences and answers
 * membership checks. init sets the config and callback used later; requestCode goes through
 * sendRequest and ABTestingApi, saveCodes stores the decrypted JSON array, and finish reports the
 * stored codes to the callback and as broadcasts. isInABTesting parses the stored array into a set
 * cached under lock, and each write of the stored codes drops that cache. The requesting flag
 * blocks overlapping requests and records whether a first request has happened.
 */
package com.renvozo.library.abtesting;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.HttpResponse;
import com.renvozo.network.http.callback.HttpCallback;
import com.renvozo.library.abtesting.broadcast.BroadcastSender;
import com.renvozo.library.abtesting.util.NetworkUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AB投放提供组ID，进入方式，SDK加载
 */
public final class ABTestingManager {
    /**
     * Guards abCodeSet, which is rebuilt on caller threads and cleared from request callbacks.
     */
    private static final Object lock = new Object();
    private static final String TAG = "ABTestingManager";
    private static final String AB_CODES = "ab_codes";
    private static final String SP_AB_TESTING = "sp_ab_testing";
    /**
     * 请求失败后重试的次数
     */
    private static int maxRetries = 1;
    /**
     * 调试日志开关
     */
    private static boolean debug = false;
    private static volatile ABTestingConfig config;
    private static ABCodeCallback callback;
    private static boolean started = false;

    /**
     * Cached parse of the stored codes; null means the next check rebuilds it from
     * SharedPreferences.
     */
    private static Set<Integer> abCodeSet;
    /**
     * Null until the first requestCode passes validation, true while a request is in flight, false
     * otherwise; only the null state triggers the offline check.
     */
    private static Boolean requesting = null;

    /**
     * 设置AB投放配置与获取code的回调
     */
    public static void init(ABTestingConfig abTestingConfig, ABCodeCallback codeCallback) {
        config = abTestingConfig;
        callback = codeCallback;
    }

    /**
     * 获取AB测试配置
     */
    public static void requestCode(Context context) {
        requestCode(context, false);
    }

    /**
     * 获取AB测试配置
     */
    public static void requestCode(Context context, boolean async) {
        requestCode(context, async, true);
    }

    /**
     * 获取AB测试配置
     */
    public static void requestCode(Context context, boolean async, boolean sendBroadcast) {
        if (context == null) {
            Log.e(TAG, "requestABTestingCode context == null");
            return;
        }

        if (!isConfigValid(config)) {
            return;
        }

        // While a request is in flight, this call does nothing, with no callback or broadcast.
        if (requesting != null && requesting) {
            return;
        }

        // Only the first call checks connectivity; setting the flag to false makes later calls
        // send even when offline.
        if (requesting == null) {
            requesting = false;
            String code = getCodeString(context);

            // If the first call finds no connection, it reports -100 and the last stored codes,
            // adds -300 when nothing is stored, and returns without requesting or calling the
            // callback.
            if (!NetworkUtils.isNetworkConnected(context)) {

                if (debug) {
                    Log.d(TAG, "requestABTestingCode: no connection & first startup");
                }
                BroadcastSender.sendErrorStatistics(context, "abcode_noConnection");
                if (sendBroadcast) {
                    BroadcastSender.sendErrorCode(context, -100);
                    BroadcastSender.sendCode(context, code);
                }

                if (TextUtils.isEmpty(code)) {
                    BroadcastSender.sendErrorStatistics(context, "abcode_noLastCode");
                    if (sendBroadcast) {
                        BroadcastSender.sendErrorCode(context, -300);
                    }
                }

                return;
            }
        }

        ABTestingApi api = new ABTestingApi(ABTestingManager.config);
        // maxRetries of 1 allows one attempt plus one retry after an exception: the first failure
        // reruns sendRequest with 0, and a second failure reports -200.
        sendRequest(api, context.getApplicationContext(), async, sendBroadcast, maxRetries);
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * @param groupId 想判断用户是否在哪一个组id里面
     * @return true 代表groupId在开启的ABTesting名单中，需要做测试组的逻辑
     */
    public static boolean isInABTesting(Context context, int groupId) {
        if (context == null) {
            Log.e(TAG, "isInABTesting context == null");
            return false;
        }

        if (groupId <= 0) {
            return false;
        }

        synchronized (lock) {
            String codeStr = getCodeString(context.getApplicationContext());
            boolean inSet = false;
            // The set is built once from the stored JSON array and reused until a write clears it;
            // null or non-integer elements are skipped one by one. An empty or malformed stored
            // string throws JSONException, leaves the cache null and returns false, so each later
            // call parses again.
            if (abCodeSet == null) {
                abCodeSet = new HashSet<>();
                try {
                    JSONArray jsonArray = new JSONArray(codeStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            if (!jsonArray.isNull(i)) {
                                int code = jsonArray.getInt(i);
                                abCodeSet.add(code);
                                if (code == groupId) {
                                    inSet = true;
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                } catch (JSONException e) {
                    abCodeSet = null;
                    Log.e(TAG, e.toString());
                    return false;
                }
            }

            // Example: stored "[3,7]" with groupId 7 gives true, with groupId 5 false.
            return inSet || abCodeSet.contains(groupId);
        }
    }

    /**
     * @param groupIds 想判断用户是否在哪一个组id里面
     * @return true 代表groupId在开启的ABTesting名单中，需要做测试组的逻辑
     */
    public static boolean isInABTesting(Context context, GroupIds groupIds) {
        if (groupIds == null || ABTestingManager.config == null) {
            return false;
        }

        // A test config checks the primary id, a production config the secondary id.
        return isInABTesting(context, config.isTest() ? groupIds.getPrimaryId() : groupIds.getSecondaryId());
    }

    /**
     * 判断ABTestingConfig是否正确
     */
    static boolean isConfigValid(ABTestingConfig config) {
        // Only presence and length are checked: appKey must be 16 characters, encryptKey 32; the
        // first failure is logged and stops the caller.
        if (config == null) {
            Log.w(TAG, "ABTesting config=null");
            return false;
        }

        if (TextUtils.isEmpty(config.getAppKey()) || config.getAppKey().length() != 16) {
            Log.w(TAG, "ABTesting appKey is invalidate");
            return false;
        }

        if (TextUtils.isEmpty(config.getEncryptKey()) || config.getEncryptKey().length() != 32) {
            Log.w(TAG, "ABTesting encryptKey is invalidate");
            return false;
        }

        if (config.appKeyVersion < 1) {
            Log.w(TAG, "ABTesting appKeyVersion input error");
            return false;
        }

        return true;
    }

    /**
     * Returns the stored JSON array text, or an empty string if nothing was saved, after
     * clearCodes, or for a null context.
     */
    public static String getCodeString(Context context) {
        if (context == null) {
            Log.e(TAG, "getABTestingCodeString context == null");
            return "";
        }

        String ab_codes = getPreferences(context).getString(AB_CODES, "");
        if (debug) {
            Log.d(TAG, "get ABTestingCode from SharedPreferences=" + ab_codes);
        }
        return ab_codes;
    }

    private static void saveCodes(Context context, String response) {
        if (context == null) {
            Log.e(TAG, "setABTestingCodes context == null");
            return;
        }

        // The cache is cleared first, so even an empty or unparseable response makes the next
        // check reread preferences.
        synchronized (lock) {
            if (debug) {
                Log.d(TAG, "clear ABTestingSet");
            }
            abCodeSet = null;
        }

        if (TextUtils.isEmpty(response)) {
            return;
        }

        try {
            // The data must be a JSON object holding an ab_codes array; if the key is missing,
            // getJSONArray throws, the error is logged and the stored codes stay unchanged.
            JSONObject responseBean = new JSONObject(response);
            JSONArray jsonArray = responseBean.getJSONArray(AB_CODES);

            if (jsonArray != null) {
                String code = jsonArray.toString();
                code = TextUtils.isEmpty(code) ? "" : code;

                SharedPreferences.Editor editor = getPreferences(context).edit();
                editor.putString(AB_CODES, code);
                // commit writes before returning, unlike the apply used in clearCodes.
                editor.commit();
                synchronized (lock) {
                    // The cache is cleared again after the write, so a set rebuilt from the old
                    // value in between is dropped.
                    abCodeSet = null;
                }

                if (debug) {
                    Log.d(TAG, "set ABTestingCode and save to SharedPreferences=" + code);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private static void sendRequest(final ABTestingApi api, final Context context, final boolean async, final boolean sendBroadcast,
                                    final int retries) {
        // A negative count only resets the flag, with no request or callback.
        if (retries < 0) {
            requesting = false;
            return;
        }

        // This is set before sending, so requestCode ignores new calls until finish or the
        // negative-count path resets it.
        requesting = true;
        api.requestCodes(new HttpCallback() {

            @Override
            public void onResponse(HttpResponse httpResponse) {
                int code = httpResponse.code();
                // A 200 counts as success even when the status was an error or decryption failed;
                // then the data is null, nothing is saved, and finish reports the previously
                // stored codes.
                if (code == 200) {
                    String response = api.parseResponse(httpResponse.bodyBytes()).getData();
                    if (!TextUtils.isEmpty(response)) {
                        if (debug) {
                            Log.d(TAG, "server response ab_codes: " + response);
                        }

                        saveCodes(context, response);
                    }
                    finish(true);
                } else {
                    // Non-200 codes end the request without a retry.
                    finish(false);
                    Log.e(TAG, "httpResponse.code()=" + code);
                }
            }

            @Override
            public void onException(HttpRequest httpRequest, Exception e) {
                Log.e(TAG, e.toString());
                // An exception retries with one fewer attempt left, and the flag stays true across
                // the retry.
                if (retries > 0) {
                    sendRequest(api, context, async, sendBroadcast, retries - 1);
                    if (debug) {
                        Log.d(TAG, "handleException: retry : " + retries);
                    }
                } else {
                    BroadcastSender.sendErrorStatistics(context, "abcode_retryFail");
                    if (sendBroadcast) {
                        BroadcastSender.sendErrorCode(context, -200);
                    }
                    finish(false);

                    if (debug) {
                        Log.d(TAG, "handleException: retry failed");
                    }
                }
            }

            // Clears the flag and passes the stored codes to the callback on every outcome. A
            // failure with nothing stored adds -300. sendBroadcast gates the error-code and code
            // broadcasts but not the statistics event.
            private void finish(boolean success) {
                requesting = false;
                String lastCode = getCodeString(context);
                if (callback != null) {
                    callback.onCodes(lastCode);
                }

                if (!success && TextUtils.isEmpty(lastCode)) {
                    BroadcastSender.sendErrorStatistics(context, "abcode_noLastCode");
                    if (sendBroadcast) {
                        BroadcastSender.sendErrorCode(context, -300);
                    }
                }

                if (sendBroadcast) {
                    BroadcastSender.sendCode(context, lastCode);
                }
            }

        }, async);
    }

    /**
     * 清除缓存的AB code，该方法将调用putString("ab_codes", "")
     */
    public static void clearCodes(Context context) {
        // Resets the stored codes to an empty string, so isInABTesting returns false until new
        // codes are saved; apply writes in the background.
        if (debug) {
            Log.d(TAG, "clear ABTestingCode from SharedPreferences, reset to [0]");
        }

        synchronized (lock) {
            abCodeSet = null;
        }

        getPreferences(context).edit().putString(AB_CODES, "").apply();
        if (debug) {
            Log.d(TAG, "set ABTestingCode and save to SharedPreferences=");
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        // Private preferences file used by every read and write of the codes.
        return context.getSharedPreferences(SP_AB_TESTING, Context.MODE_PRIVATE);
    }
}
