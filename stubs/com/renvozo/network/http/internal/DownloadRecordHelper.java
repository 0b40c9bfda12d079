package com.renvozo.network.http.internal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's HTTP wrapper (the record of a resumable download: per url the whole
 * file size and the bytes written so far), kept in preferences.
 */
public class DownloadRecordHelper {
    private final SharedPreferences prefs;

    public DownloadRecordHelper(Context context) {
        prefs = context.getSharedPreferences("http_download_record", Context.MODE_PRIVATE);
    }

    public JSONObject queryRecord(String url) {
        String value = prefs.getString(url, null);
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public void saveRecord(String url, long fileSize, long written) {
        JSONObject json = new JSONObject();
        try {
            json.put("filesize", fileSize);
            json.put("write", written);
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString(url, json.toString()).apply();
    }

    public void deleteRecord(String url) {
        prefs.edit().remove(url).apply();
    }
}
