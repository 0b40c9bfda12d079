/*
 * Keeps a marker file on external storage in step with the server's answer on whether this user is
 * in a white list, so other code only has to check that the file exists. fetchWhiteList first
 * applies any positive answer saved earlier, then clears the lock flag and asks for a location,
 * and its callback sends the request. The response creates or deletes the file unless
 * setSyncPending(true) has locked it; while locked, only a positive answer is kept, in shared
 * prefs, for the next fetch to apply. The static flag is shared by setSyncPending, fetchWhiteList
 * and the HTTP callback.
 */
package com.renvozo;

import android.os.Environment;

import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.callback.HttpCallback;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.location.GeoPoint;
import com.renvozo.library.util.location.LocateObserver;
import com.renvozo.library.util.location.Locator;
import com.renvozo.meitupic.framework.util2.CommunityParams;
import com.renvozo.net.UrlConfig;
import com.renvozo.util.prefs.SharedPrefs;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommunityWhiteList {// 用于标记是否在白名单中

    /**
     * 直接读这个文件是否存在
     */
    public static final String WHITE_LIST_PATH = Environment.getExternalStorageDirectory() + "/.mtxx/"
            + "CommunityWhiteListPath";
    /**
     * When true, responses must not touch the file; fetchWhiteList resets it to false on each
     * call.
     */
    private static boolean syncPending;

    /**
     * 获取白名单信息（在服务器端）
     */
    public static void fetchWhiteList() {
        // Applies a positive result saved while locked, then clears it so it is applied only once.
        if (SharedPrefs.getBoolean(BaseApplication.getBaseApplication(), "keyInWhiteList", false)) {
            updateWhiteListFile(true);
            SharedPrefs.putBoolean(BaseApplication.getBaseApplication(), "keyInWhiteList", false);
        }
        syncPending = false;
        // The request goes out only from onLocated; the timeout argument is 1000.
        new Locator.LocatorBuilder().build().requestLocationWithTimeout(new LocateObserver() {
            @Override
            public void onLocated(GeoPoint geoPoint) {
                // 请求白名单数据
                requestWhiteList(geoPoint);
            }
        }, 1000);
    }

    //请求白名单(url附带gps)
    private static void requestWhiteList(GeoPoint geoPoint) {
        HttpRequest request = new HttpRequest();
        request.setUrl(UrlConfig.getValidTokenUrl());
        request.addParam("token", DensityUtil.getToken());
        request.addParam("platform", "2");
        request.addParam("version", CommunityParams.getAppVersion());
        // location
        if (geoPoint != null && geoPoint.isValid()) {
            request.addParam("latitude", String.valueOf(geoPoint.getLatitude()));
            request.addParam("longitude", String.valueOf(geoPoint.getLongitude()));
        }
        //请求白名单
        HttpClient.getInstance().execute(request, new HttpCallback() {
            @Override
            public void onResponse(int statusCode, Map<String, List<String>> header, String responseBody) {
                try {
                    JSONObject object = new JSONObject(responseBody);
                    if (object.has("code")) {
                        // Only code 0 counts as in the list; a code of 5, for example, deletes the
                        // file when unlocked.
                        boolean inWhiteList = object.getInt("code") == 0;
                        // While locked a negative answer is dropped, so a file created earlier
                        // stays until a later unlocked response deletes it.
                        if (syncPending) {//锁定时只记录结果，不改动白名单文件
                            if (inWhiteList) {
                                SharedPrefs.putBoolean(BaseApplication.getBaseApplication(), "keyInWhiteList", true);
                            }
                        } else {
                            updateWhiteListFile(inWhiteList); //更新白名单
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onException(HttpRequest request, Exception e) {
            }
        });
    }

    /**
     * 在指定目录生成或删除白名单文件，用于判断用户是否在白名单内
     *
     * @param create 是否存在白名单
     */
    public static void updateWhiteListFile(boolean create) {
        File file = new File(WHITE_LIST_PATH);
        try {
            // Creating is skipped when the file already exists, so repeated positive answers are
            // harmless.
            if (create) {//在白名单中,且文件不存在时，创建文件
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {//不在白名单中，删除文件
                // File.delete on a missing file just returns false, so a repeated negative answer
                // changes nothing.
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断白名单文件是否存在
     *
     * @return 是否在白名单内
     */
    public static boolean isWhiteListFilePresent() {
        File file = new File(WHITE_LIST_PATH);
        return file.exists();
    }

    /**
     * 设置是否需要锁定，锁定情况下白名单文件拒绝改动
     *
     * @param status true：锁定; false:非锁定
     */
    public static void setSyncPending(boolean status) {
        syncPending = status;
    }

}
