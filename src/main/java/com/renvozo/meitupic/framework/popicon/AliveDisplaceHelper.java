package com.renvozo.meitupic.framework.popicon;

import com.renvozo.library.uxkit.util.m.GsonProvider;
import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.pushagent.bean.AliveDisplace;

import java.util.List;

/**
 * 唤醒配置：保存下发的列表
 */
public class AliveDisplaceHelper {

    /**
     * Serializes the whole list with the shared Gson and overwrites the previous value in the
     * "push" preferences, so each call replaces the stored list.
     */
    public static void scheduleCheck(List<AliveDisplace> list) {
        SharedPreferencesUtils.putString("push", "key_alive_displace", GsonProvider.getGson().toJson(list));
    }
}
