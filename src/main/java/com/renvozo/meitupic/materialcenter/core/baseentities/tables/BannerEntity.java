/*
 * Describes a banner as one row of the BANNER table, mapping each field to a column and some of
 * them to JSON keys as well. getBannerSql passes a banner's JSON object, together with this class,
 * to the material-center database's SQL builder. A callback forces the id, order and status
 * columns to the values the caller supplies.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.renvozo.meitupic.annotation.ColumnInfo;
import com.renvozo.meitupic.annotation.MaterialType;
import com.renvozo.meitupic.data.json.ColumnValueCallback;
import com.renvozo.meitupic.materialcenter.core.database.MaterialCenterDatabase;

import java.util.List;

import org.json.JSONObject;

@MaterialType(version = 19, tableName = "BANNER", alias = "B", standalone = true)
@Keep
public class BannerEntity {
    public static final String COLUMN_BANNER_ID = "BANNER_ID";
    public static final String COLUMN_THUMB_URL = "THUMB_URL";
    public static final String COLUMN_SCHEME = "SCHEME";
    public static final String COLUMN_STATUS = "STATUS";
    public static final String COLUMN_DEFAULT_ORDER = "DEFAULT_ORDER";
    public static final String COLUMN_START_TIME = "START_TIME";
    public static final String COLUMN_END_TIME = "END_TIME";

    /**
     * The JSON key "id" feeds the BANNER_ID primary-key column.
     */
    @SerializedName(value = "id")
    @ColumnInfo(name = COLUMN_BANNER_ID, primaryKey = true, jsonKey = "id")
    private Long id;
    @SerializedName(value = "banner")
    @ColumnInfo(name = COLUMN_THUMB_URL, version = 44, jsonKey = "banner")
    private String thumbUrl;
    @ColumnInfo(name = COLUMN_STATUS, defaultValue = "0")
    private Integer status;
    @SerializedName(value = "scheme")
    @ColumnInfo(name = COLUMN_SCHEME, jsonKey = "scheme")
    private String scheme;
    @ColumnInfo(name = COLUMN_DEFAULT_ORDER, defaultValue = "0")
    private Integer defaultOrder;
    @SerializedName(value = "start_time")
    @ColumnInfo(name = COLUMN_START_TIME, defaultValue = "0", jsonKey = "start_time")
    private Long startTime;
    @SerializedName(value = "end_time")
    @ColumnInfo(name = COLUMN_END_TIME, defaultValue = "0", jsonKey = "end_time")
    private Long endTime;

    /**
     * The field is a boxed Long, so an unset id reads as 0 instead of throwing on unboxing.
     */
    public long getId() {
        return this.id != null ? this.id : 0;
    }

    public void setId(long id) {
        this.id = id;
    }


    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }


    public String getScheme() {
        return this.scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /**
     * Returns the SQL strings the database builds from jsonObjectBannerEntity; the caller's
     * bannerID and defaultOrder replace whatever the JSON holds for those columns.
     */
    public static String[] getBannerSql(final long bannerID, final int defaultOrder,
                                        final JSONObject jsonObjectBannerEntity) {
        List<String> bannerSqlList = MaterialCenterDatabase.getInstance().buildSqlFromJson(
                jsonObjectBannerEntity, BannerEntity.class, new ColumnValueCallback() {
                    @Override
                    public String getColumnValue(String fieldName, String serverName,
                                           JSONObject jsonObject, String value) {
                        // For bannerID 7 and defaultOrder 3 the callback yields "7" for BANNER_ID,
                        // "3" for DEFAULT_ORDER and "0" for STATUS; every other column gets null.
                        String newValue = null;
                        switch (fieldName) {
                            case BannerEntity.COLUMN_BANNER_ID:
                                newValue = bannerID + "";
                                break;
                            case BannerEntity.COLUMN_DEFAULT_ORDER:
                                newValue = defaultOrder + "";
                                break;
                            case BannerEntity.COLUMN_STATUS:
                                newValue = "0";
                                break;
                        }
                        return newValue;
                    }
                });
        // Converts the builder's list to an array, giving a zero-length array when the list is
        // empty.
        return bannerSqlList.size() > 0 ? bannerSqlList.toArray(
                new String[bannerSqlList.size()]) : new String[0];
    }

}
