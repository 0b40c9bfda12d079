/*
 * Keeps the force-update payload in two places: the raw JSON in preferences, and a validated
 * UpdateData in memory for the home-page dialog. Validation in handleUpdateData lets through only
 * force updates that PushUpdateManager still judges needed.
 */
package com.renvozo.meitupic.framework.popicon;

import android.text.TextUtils;

import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.pushagent.bean.UpdateData;

/**
 * 强制升级：保存下发的更新 json，当前需要强制升级的数据放在内存中供首页弹窗使用
 */
public class ForceUpdateHelper {
    /**
     * Volatile because it may be written on one thread and read on another.
     */
    private static volatile UpdateData currentData;

    public static void saveForceUpdateJson(String json) {
        SharedPreferencesUtils.putString("push", "key_force_update_json", json);
    }

    /**
     * 强制升级且版本、时间有效时成为当前数据，否则清除当前数据
     */
    public static void handleUpdateData(UpdateData updateData) {
        if (updateData != null && updateData.isForceUpdate && PushUpdateManager.isUpdateNeeded(updateData)) {
            currentData = updateData;
        } else {
            currentData = null;
        }
    }

    /**
     * 未拉取推送数据时，由上次保存的 json 恢复强制升级数据
     */
    public static void checkCachedForceUpdate() {
        String json = SharedPreferencesUtils.getString("push", "key_force_update_json", null);
        // An empty or missing cache leaves the current data untouched; if parsing yields null,
        // handleUpdateData clears it.
        if (!TextUtils.isEmpty(json)) {
            handleUpdateData(PushUpdateManager.parseUpdateData(json));
        }
    }

    public static boolean hasCurrentData() {
        return currentData != null;
    }

    public static UpdateData getCurrentData() {
        return currentData;
    }

    /**
     * Sets the value directly, without the checks in handleUpdateData.
     */
    public static void setCurrentData(UpdateData updateData) {
        currentData = updateData;
    }
}
