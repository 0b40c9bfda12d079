/*
 * Stores the pushed operation pop-ups as JSON in their own preferences file and picks one to show
 * for a screen position. A pop-up is picked if its position bits include the requested ones, its
 * URL is set, the current time is inside its range, and its id is not yet in the shown record. The
 * shown record is a string of bracketed ids that only grows, so a pop-up is shown once.
 */
package com.renvozo.meitupic.framework.popicon;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.m.GsonProvider;
import com.renvozo.pushagent.bean.OperateAd;
import com.renvozo.pushagent.helper.PushUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 运营弹窗数据：保存下发的弹窗，按显示位置取出有效且未显示过的一个
 */
public class OperateAdHelper {
    /** 首页弹窗的位置 */
    public static final long POSITION_HOME = 32768L;

    /**
     * Separate preferences file holding the ad list and the shown-id record.
     */
    private static final String PREFS = "operate_ad";
    private static final String KEY_ADS = "key_operate_ads";
    private static final String KEY_SHOWN = "key_operate_ads_shown";

    private static SharedPreferences prefs() {
        return BaseApplication.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized void saveOperateAds(List<OperateAd> ads) {
        // A null list writes a null value instead of a JSON array.
        prefs().edit().putString(KEY_ADS, ads == null ? null : GsonProvider.getGson().toJson(ads)).apply();
    }

    public static synchronized List<OperateAd> loadOperateAds() {
        String json = prefs().getString(KEY_ADS, null);
        List<OperateAd> ads = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                ads = GsonProvider.getGson().fromJson(json, new TypeToken<List<OperateAd>>() {
                }.getType());
            } catch (Exception e) {
                // A parse failure is only logged; the method falls through to return an empty
                // list.
                e.printStackTrace();
            }
        }
        // Never returns null: a missing, empty or unparsable value gives a new empty list.
        return ads == null ? new ArrayList<OperateAd>() : ads;
    }

    /**
     * 删除该类型的弹窗
     */
    public static synchronized void clearOperateAds(int type) {
        List<OperateAd> kept = new ArrayList<>();
        for (OperateAd ad : loadOperateAds()) {
            // Null entries are dropped along with the matching type.
            if (ad != null && ad.type != type) {
                kept.add(ad);
            }
        }
        saveOperateAds(kept);
    }

    /**
     * 位置标志含 position 的、在有效期内且未显示过的第一个弹窗，没有时为 null
     */
    public static OperateAd getOperateAd(long position) {
        String shown = prefs().getString(KEY_SHOWN, "");
        for (OperateAd ad : loadOperateAds()) {
            // Position is a bit mask. Example: requesting 32768 (0x8000) matches an ad whose
            // position is 36864 (0x9000), but not one whose position is 4096 (0x1000).
            if (ad != null && (ad.position & position) == position && !TextUtils.isEmpty(ad.url)
                    && PushUtils.isInTimeRange(ad.startTime, ad.endTime) && !shown.contains("[" + ad.id + "]")) {
                return ad;
            }
        }
        return null;
    }

    /**
     * 记录已显示，同一弹窗不再显示
     */
    public static void recordShown(OperateAd ad) {
        // Appends to the stored record; the same id recorded twice simply appears twice.
        prefs().edit().putString(KEY_SHOWN, prefs().getString(KEY_SHOWN, "") + "[" + ad.id + "]").apply();
    }

    public static boolean isHomeDialogDue() {
        return getOperateAd(POSITION_HOME) != null;
    }
}
