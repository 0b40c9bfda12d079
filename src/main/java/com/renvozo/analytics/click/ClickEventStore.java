/*
 * Records click events in two lazily opened private SharedPreferences files. One keeps, per key, a
 * comma-separated string that grows by one entry on every call; the other keeps, under event_name,
 * a comma-separated list of distinct keys. Empty or null keys are ignored.
 */
package com.renvozo.analytics.click;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 点击统计store
 */
public class ClickEventStore {

    private static String lastKeyValue = null;
    private static String type = "statistics";
    private static String statisticsUrl = "https://data.example/action.php";

    public static final AtomicBoolean initialized = new AtomicBoolean();

    public static String lastKey = null;
    public static String lastValue = null;

    private static SharedPreferences clickPrefs = null;

    private static SharedPreferences statisticsPrefs = null;

    private static final String EVENT_NAME = "event_name";

    /**
     * Opened on first use and cached; not synchronized, so two first calls may both open it, which
     * returns the same preferences.
     */
    private static SharedPreferences getClickPrefs(){
        if(clickPrefs==null){
            clickPrefs = BaseApplication.getBaseApplication().getSharedPreferences("mttt_click_event",Context.MODE_PRIVATE);
        }
        return clickPrefs;
    }

    public static void onEvent(String keyValue) {
        recordEvent(keyValue);
    }

    private static SharedPreferences getStatisticsPrefs(){
        if( statisticsPrefs == null ){
            statisticsPrefs =
                    BaseApplication.getBaseApplication().getSharedPreferences("mttt_click_event_statistics",Context.MODE_PRIVATE);
        }
        return statisticsPrefs;
    }

    private static void recordEvent(String keyValue) {
        if(!TextUtils.isEmpty(keyValue)) {
            SharedPreferences statistis = getStatisticsPrefs();
            String value = statistis.getString(keyValue, "");
            // Each call appends a comma and a fixed entry: after two calls on a new key the stored
            // value is ",eventValue,eventValue".
            value = new StringBuilder(value).append(",")
                    .append("eventValue").toString();
            // apply writes to disk asynchronously; the in-memory value is updated at once.
            statistis.edit().putString(keyValue,value).apply();

            SharedPreferences sp = getClickPrefs();
            StringBuilder eventStr = new StringBuilder(sp.getString(EVENT_NAME, ""));

            Debug.log(type, "onStatisticsEvent eventStr = " +
                    eventStr.toString() + " keyValue " + keyValue);

            boolean isExist = false;
            // Splitting the empty initial string gives one empty element, so the first key is
            // stored as ",key" with a leading comma.
            String[] eArry = eventStr.toString().split(",");
            if(eArry != null){
                for(String key : eArry){
                    if(key.equals(keyValue))
                        isExist = true;
                }
                // A key already in the list is not added again: with ",a,b" stored, recording b
                // leaves it unchanged and recording c gives ",a,b,c".
                if(!isExist){
                    eventStr.append(",");
                    eventStr.append(keyValue);
                }
            }else{
                eventStr.append(",");
                eventStr.append(keyValue);
            }

            sp.edit().putString(EVENT_NAME, eventStr.toString()).apply();

            Debug.log(type, "onStatisticsEvent eventStr = " + eventStr.toString());
        }
    }

}
