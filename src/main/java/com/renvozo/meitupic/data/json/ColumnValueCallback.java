package com.renvozo.meitupic.data.json;

import org.json.JSONObject;

/**
 * 由 JSON 生成 SQL 时决定字段取值，返回 null 时使用 JSON 中的值
 */
public interface ColumnValueCallback {
    /**
     * @param columnName 字段名
     * @param jsonKey    JSON 键名，没有时为空串
     * @param json       当前 JSON 对象
     * @param jsonValue  JSON 中的值，没有时为 null
     */
    String getColumnValue(String columnName, String jsonKey, JSONObject json, String jsonValue);
}
