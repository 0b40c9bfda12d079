/*
 * Holds in static fields the one material-center push that should be shown next, chosen by
 * pickNewPush from a pushed list. The id of the push last shown is kept in preferences, and
 * callers must store it through saveLastPushId after showing. Without that, the same push is
 * chosen again.
 */
package com.renvozo.meitupic.framework.popicon;

import android.text.TextUtils;

import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.pushagent.bean.MaterialCenterPush;

import java.util.List;

/**
 * 素材中心推送：选出未显示过的一条，供素材中心首页弹出
 */
public class MaterialPushState {
    /**
     * These fields are shared program-wide; pickNewPush and resetPushState fill and clear them
     * under the class lock.
     */
    public static int pushId;
    public static String iconUrl;
    public static String buttonName;
    public static int imageWidth;
    public static int imageHeight;
    public static String scheme;

    /**
     * 取第一条 id 不同于上次显示的推送，没有时清空状态
     */
    public static synchronized void pickNewPush(List<MaterialCenterPush> pushes) {
        int lastId = SharedPreferencesUtils.getInt("push", "key_material_push_last_id");
        // Example: pushes with ids 5 and 7 and a last id of 5 select 7. If only id 5 is present,
        // or the list is empty, the state is reset.
        for (MaterialCenterPush push : pushes) {
            if (push != null && push.id != lastId) {
                pushId = push.id;
                iconUrl = push.iconUrl;
                buttonName = push.buttonName;
                imageWidth = push.width;
                imageHeight = push.height;
                scheme = push.scheme;
                return;
            }
        }
        resetPushState();
    }

    public static boolean hasIcon() {
        // An icon needs a non-empty URL and both sizes greater than zero.
        return !TextUtils.isEmpty(iconUrl) && imageWidth > 0 && imageHeight > 0;
    }

    public static void saveLastPushId(int id) {
        SharedPreferencesUtils.putInt("push", "key_material_push_last_id", id);
    }

    public static synchronized void resetPushState() {
        pushId = 0;
        iconUrl = null;
        buttonName = null;
        imageWidth = 0;
        imageHeight = 0;
        scheme = null;
    }
}
