/*
 * Fetches the ibon upload page text in the background. It reads JSON from a URL chosen by the API
 * test-mode flag and parses it with Gson into IbonDataBean. The title, subtitle and content are
 * stored in the "mt_ibon_text" preferences. Blank fields are replaced with built-in default
 * strings.
 */
package com.renvozo.ibon.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.renvozo.ibon.bean.IbonDataBean;
import com.renvozo.ibon.net.GraceHttpClient;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.mtxx.config.AppConfig;

/**
 * 拉取ibon上传页面的文案资源
 */
public class IbonPullAgent {

    public final static String IBON_DATA_SERVER_URL_TW = "http://api.example/app/startup/android_tw.json";
    public final static String IBON_DATA_SERVER_URL_TW_TEST = "http://api.test.example/app/startup/android_tw_test.json";

    public static String getIbonDataServerUrl() {
        String url;
        // The test endpoint is used whenever AppConfig reports API test mode.
        if (AppConfig.isApiTestMode()) {
            url = IBON_DATA_SERVER_URL_TW_TEST;
        } else {
            url = IBON_DATA_SERVER_URL_TW;
        }
        return url;
    }

    /**
     * 拉取ibon上传页面的文案资源（异步）
     */
    public static void pullIbonData() {
        // Runs on a pool thread so the blocking GET stays off the UI thread; results surface only
        // through SharedPreferences.
        ThreadPoolUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                IbonDataBean.OnlineText httpIbonData = null;
                //联网获取
                String url = getIbonDataServerUrl();
                String responseString = GraceHttpClient.syncGet(url);

                // An empty response skips parsing, leaving httpIbonData null.
                if (!TextUtils.isEmpty(responseString)) {
                    Debug.logWithTag("ibon_get", "get成功返回：responseString=" + responseString);
                    // Any parse exception is caught and printed, so malformed JSON also leaves
                    // httpIbonData null.
                    try {
                        Gson gson = new Gson();
                        IbonDataBean ibonDataBean = gson.fromJson(responseString, IbonDataBean.class);
                        Debug.logWithTag("ibon_get", "ibonDataBean=" + (ibonDataBean == null ? "null" : ibonDataBean.toString()));

                        // Both the bean and its online_text section must be present.
                        if (ibonDataBean != null && ibonDataBean.online_text != null) {
                            httpIbonData = ibonDataBean.online_text;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // When nothing was fetched, no preference is written, so previously stored strings
                // stay in place.
                if (httpIbonData != null) {
                    //设置上传页面文案，为空时使用默认值
                    if (httpIbonData.ibon_upload_title == null || TextUtils.isEmpty(httpIbonData.ibon_upload_title.trim())) {
                        SharedPreferencesUtils.putString("mt_ibon_text", "ibon_upload_title", "相片工坊自拍實體機就在全台ibon裡");
                    } else {
                        SharedPreferencesUtils.putString("mt_ibon_text", "ibon_upload_title", httpIbonData.ibon_upload_title.trim());
                    }

                    if (httpIbonData.ibon_upload_subtitle == null || TextUtils.isEmpty(httpIbonData.ibon_upload_subtitle.trim())) {
                        SharedPreferencesUtils.putString("mt_ibon_text", "ibon_upload_subtitle", "立即上傳照片，收藏精彩瞬間");
                    } else {
                        SharedPreferencesUtils.putString("mt_ibon_text", "ibon_upload_subtitle", httpIbonData.ibon_upload_subtitle.trim());
                    }

                    if (httpIbonData.ibon_upload_content == null || TextUtils.isEmpty(httpIbonData.ibon_upload_content.trim())) {
                        SharedPreferencesUtils.putString("mt_ibon_text", "ibon_upload_content", "活動限台澎金馬地區，範例公司保有活動更改權利");
                    } else {
                        SharedPreferencesUtils.putString("mt_ibon_text", "ibon_upload_content", httpIbonData.ibon_upload_content.trim());
                    }
                }
            }
        });
    }
}
