/*
 * Maps one recommendation entry to the RECOMMEND table: an id, a thumbnail URL with its size, a
 * scheme, a default order and a status. getRecommendSql converts one recommendation JSON object
 * into SQL statements through MaterialCenterDatabase, replacing the id, order and status with
 * values from the caller. Unlike MaterialEntity, it extends neither the download nor the status
 * entity.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import android.support.annotation.Keep;

import com.renvozo.meitupic.annotation.ColumnInfo;
import com.renvozo.meitupic.annotation.MaterialType;
import com.renvozo.meitupic.data.json.ColumnValueCallback;
import com.renvozo.meitupic.materialcenter.core.database.MaterialCenterDatabase;

import java.util.List;

import org.json.JSONObject;

@MaterialType(version = 10, name = "RECOMMEND", alias = "R", fromJson = true)
@Keep
public class RecommendEntity {
    /**
     * 推荐Id
     */
    @ColumnInfo(name = COLUMN_RECOMMEND_ID, jsonKey = "id", primaryKey = true)
    private Long id;
    @ColumnInfo(version = 44, name = COLUMN_RECOMMEND_THUMB__URL, jsonKey = "thumb")
    private String thumbUrl;
    /**
     * Width and height are primitives, so an absent value reads as 0 with no null handling, which
     * matches the column default.
     */
    @ColumnInfo(version = 44, name = COLUMN_RECOMMEND_THUMB__URL_WIDTH, jsonKey = "image_width", defaultValue = "0")
    private int width;
    @ColumnInfo(version = 44, name = COLUMN_RECOMMEND_THUMB__URL_HEIGHT, jsonKey = "image_height", defaultValue = "0")
    private int height;
    /**
     * The scheme is stored as the JSON 'scheme' key gives it; getRecommendSql does no conversion
     * on it.
     */
    @ColumnInfo(name = COLUMN_SCHEME, jsonKey = "scheme")
    private String scheme;
    /**
     * 默认排序的优先级
     */
    @ColumnInfo(name = COLUMN_DEFAULT_ORDER, defaultValue = "0")
    private Integer defaultOrder;

    // 状态
    @ColumnInfo(name = COLUMN_STATUS, defaultValue = "0")
    private Integer status;

    public static final String COLUMN_RECOMMEND_ID = "RECOMMEND_ID";
    public static final String COLUMN_RECOMMEND_THUMB__URL = "RECOMMEND_THUMB__URL";
    public static final String COLUMN_RECOMMEND_THUMB__URL_WIDTH = "RECOMMEND_THUMB__URL_WIDTH";
    public static final String COLUMN_RECOMMEND_THUMB__URL_HEIGHT = "RECOMMEND_THUMB__URL_HEIGHT";
    public static final String COLUMN_SCHEME = "SCHEME";
    public static final String COLUMN_DEFAULT_ORDER = "DEFAULT_ORDER";
    public static final String COLUMN_STATUS = "STATUS";

    /**
     * A null id reads as 0.
     */
    public long getId() {
        return id == null ? 0 : id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /**
     * The id column takes the caller's id rather than the JSON 'id', the order comes from the
     * caller, and the status is set to 0; every other column returns null and defers to
     * buildSqlFromJson. Unlike getMaterialSql there is no id check up front, so an empty statement
     * list gives an empty array, never null.
     */
    public static String[] getRecommendSql(final long id, final int order, final JSONObject json) {
        List<String> list = MaterialCenterDatabase.getInstance()
                .buildSqlFromJson(json, RecommendEntity.class, new ColumnValueCallback() {
                    @Override
                    public String getColumnValue(String columnName, String attrName, JSONObject jsonObject, String value) {
                        switch (columnName) {
                            case COLUMN_RECOMMEND_ID:
                                return id + "";
                            case COLUMN_DEFAULT_ORDER:
                                return order + "";
                            case COLUMN_STATUS:
                                return "0";
                        }
                        return null;
                    }
                });
        return list.size() > 0 ? list.toArray(new String[list.size()]) : new String[0];
    }
}
