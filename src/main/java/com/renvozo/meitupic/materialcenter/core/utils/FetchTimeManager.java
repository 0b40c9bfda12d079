/*
 * Keeps a millisecond timestamp string in shared preferences and serves it as the request area,
 * renewing it only once it has expired.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

import com.renvozo.library.util.prefs.SharedPreferencesUtils;

/**
 * 接口请求的时间段标识（area）：在有效期内保持不变，供请求携带以便共用服务端缓存
 */
public class FetchTimeManager {
    private static final String TABLE = "MaterialCenterTable";
    private static final String KEY_FETCH_TIME = "FetchTime";

    private static final FetchTimeManager instance = new FetchTimeManager();

    public static FetchTimeManager getInstance() {
        return instance;
    }

    /**
     * 当前的时间段标识，没有时为空串
     */
    public String getArea() {
        return SharedPreferencesUtils.getString(TABLE, KEY_FETCH_TIME, "");
    }

    /**
     * 标识已超过 duration 毫秒（或 duration 为 0）时更新为当前时间
     */
    public void updateArea(long duration) {
        long now = System.currentTimeMillis();
        long last = 0;
        try {
            // An empty or non-numeric stored value leaves last at 0, so any positive duration
            // counts as passed.
            last = Long.parseLong(getArea());
        } catch (NumberFormatException e) {
            // 没有标识
        }
        // Renews when duration is zero or negative, when the stamp is at least duration old, or
        // when the clock reads earlier than the stamp; e.g. duration 3600000 with a stamp 30
        // minutes old keeps it.
        if (duration <= 0 || now - last >= duration || now < last) {
            refreshFetchTime();
        }
    }

    public String getFetchTime() {
        return getArea();
    }

    public void refreshFetchTime() {
        SharedPreferencesUtils.putString(TABLE, KEY_FETCH_TIME, String.valueOf(System.currentTimeMillis()));
    }
}
