/*
 * Picks which pushed pop-up entry to show next, from a list kept in memory or restored from a JSON
 * string in preferences. Entries already shown are skipped using a string of bracketed ids that
 * recordPush appends to. Entries with openType 3 are also skipped when the named app is installed
 * at or above minAppVersion. The singleton holds only the list; the shown-id record and the stored
 * JSON go through static helpers.
 */
package com.renvozo.meitupic.framework.popicon;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.library.uxkit.util.m.GsonProvider;
import com.renvozo.pushagent.bean.PushData;
import com.mt.apptools.AppTools;

import java.util.List;

/**
 * 弹框推送数据帮助类
 */

public class PushDataHelper {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static PushDataHelper instance = null;
    /**
     * Null until setPushDataList or the first getPushToShow restore; once it is restored,
     * preferences are not read again.
     */
    private List<PushData> pushDataList;


    public static PushDataHelper getInstance() {
        if (instance == null) {
            synchronized (PushDataHelper.class) {
                if (instance == null) {
                    instance = new PushDataHelper();
                }
            }
        }
        return instance;
    }


    public void setPushDataList(List<PushData> pushDataList) {
        this.pushDataList = pushDataList;
    }

    public static void savePushDataJson(String json) {
        SharedPreferencesUtils.putString("push", "key_push_data_list", json);
    }

    private static String loadPushDataJson() {
        return SharedPreferencesUtils.getString("push", "key_push_data_list", null);
    }

    //判断是否已经展示过推送的数据
    private static boolean hasPushed(Context context, PushData pushData) {
        if (context == null || pushData == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        String ids = sp.getString("pushed_dataid_key", null);
        Debug.d("PushDataHelper", "has pushed data:" + ids);
        if (TextUtils.isEmpty(ids)) {
            return false;
        } else {
            // Ids are stored back to back, like "[3][12]"; the brackets stop id 1 from matching
            // inside 12, while "[12]" is found.
            return ids.contains("[" + pushData.id + "]");
        }

    }

    public static void recordPush(Context context, PushData pushData) {
        // Ids of 0 or less are never recorded, so such entries are offered again on every call.
        if (context == null || pushData == null || pushData.id <= 0) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        String ids = sp.getString("pushed_dataid_key", "");
        String newRecord = "[" + pushData.id + "]";
        // Appending does not check for an existing entry, so recording the same id twice stores it
        // twice; hasPushed still matches either way.
        ids = ids + newRecord;
        sp.edit().putString("pushed_dataid_key", ids).apply();
        Debug.d("PushDataHelper", "recordThisPush " + newRecord);
    }


    /**
     * 选择需要展示的推送数据
     */
    public PushData getPushToShow(Context context) {
        // A parse failure leaves the list null, so the next call tries the stored JSON again.
        if (pushDataList == null) {//判断内存中是否有数据，没有则从本地恢复
            String json = loadPushDataJson();
            if (!TextUtils.isEmpty(json)) {
                try {
                    pushDataList = GsonProvider.getGson().fromJson(json, new TypeToken<List<PushData>>() {
                    }.getType());
                } catch (Exception e) {
                    Debug.e("PushDataHelper", "parse error");
                    e.printStackTrace();
                }
            }
        }
        if (pushDataList != null && pushDataList.size() > 0) {
            for (int i = 0; i < pushDataList.size(); i++) {
                PushData pushData = pushDataList.get(i);
                if (pushData == null) {
                    continue;
                }
                // 已经显示过不再显示
                if (hasPushed(context, pushData)) {
                    continue;
                }
                // Any other openType is returned as soon as it is unseen, so list order sets
                // priority.
                if (pushData.openType != 3) {
                    return pushData;
                }
                //openType == 3
                // 应用未安装或者安装版本小于最低版本号，返回推送数据
                if (AppTools.isPackageInstalled(context.getApplicationContext(), pushData.appName) == 0
                        || AppTools.getPackageVersionCode(context.getApplicationContext(), pushData.appName) < pushData.minAppVersion) {
                    // The openType 3 check dereferences context, so it must not be null; an
                    // installed app whose version code is at least minAppVersion is skipped and
                    // the search continues.
                    Debug.d("PushDataHelper", "应用未安装或者安装版本小于最低版本号，需要弹出下载推送。 package name: " + pushData.appName);
                    return pushData;
                } else {
                    Debug.d("PushDataHelper", "应用已经安装并且安装版本大于等于最低版本号 :package name: " + pushData.appName);
                }
            }
        }

        // Null when the list is missing or empty, or when every entry has been shown or skipped.
        return null;
    }


}
