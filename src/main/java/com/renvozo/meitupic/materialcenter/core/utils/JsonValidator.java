/*
 * Static check that text holds a JSON object, and an instance parser that turns a JSON array of
 * objects into rows of key-value maps.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON 文本校验与解析
 */
public class JsonValidator {

    /**
     * @return 文本为一个 JSON 对象时返回 true（数组或非法文本返回 false）
     */
    public static boolean isValid(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            // Only the first value is read, so text after a valid object is not checked.
            return new JSONTokener(json).nextValue() instanceof JSONObject;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 将对象数组解析为键值表追加到 rows，整数值为 Integer，其余数值为 Long 或 Double，字符串为 String
     *
     * @return 成功时返回 "success"，否则返回错误信息
     */
    public String parse(List<Map<String, Object>> rows, String json) {
        // Rows added before an error stay in rows; the exception message is returned instead of
        // success.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Map<String, Object> row = new HashMap<>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = object.get(key);
                    // Long values that fit in an int are narrowed, e.g. 42 becomes Integer while
                    // 3000000000 stays Long; doubles are left as they are.
                    if (value instanceof Long && (Long) value == ((Long) value).intValue()) {
                        value = ((Long) value).intValue();
                    }
                    // JSON null becomes a Java null in the map.
                    row.put(key, value == JSONObject.NULL ? null : value);
                }
                rows.add(row);
            }
            return "success";
        } catch (JSONException e) {
            return e.getMessage();
        }
    }
}
