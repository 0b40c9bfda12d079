/*
 * Maps one special topic row of the TOPIC table and collects the sub-categories reachable through
 * it. The column name constants feed the ColumnInfo annotations, and each jsonKey ties a field to
 * a key of the server JSON. getSpecialTopicSql turns one topic's JSON into SQL strings through
 * MaterialCenterDatabase, taking the id, order and status columns from its arguments.
 * updateSubCategoryListInfo walks the inherited module tree and keeps a flat, sorted list of its
 * sub-categories in subCategoryEntities.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import android.support.annotation.Keep;

import com.renvozo.meitupic.annotation.ColumnInfo;
import com.renvozo.meitupic.annotation.MaterialType;
import com.renvozo.meitupic.data.json.ColumnValueCallback;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.database.MaterialCenterDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

@Keep
@MaterialType(version = 10, tableName = "TOPIC", alias = "T", enabled = true)
public class SpecialTopicEntity extends CategoryEntityProvider {
    //主键
    public static final String COLUMN_TOPIC_ID = "TOPIC_ID";
    public static final String COLUMN_TOPIC_NAME = "TOPIC_NAME";
    public static final String COLUMN_TOPIC_BANNER__URL = "TOPIC_BANNER__URL";
    public static final String COLUMN_TOPIC_SCHEME = "TOPIC_SCHEME";
    //是否收费
    public static final String COLUMN_IS_VIP = "IS_VIP";
    //默认排序
    public static final String COLUMN_DEFAULT_ORDER = "DEFAULT_ORDER";

    //状态，默认为 0
    public static final String COLUMN_STATUS = "STATUS";

    /**
     * Primary key. getId reads an unset value as 0, so a topic that was never loaded reports id 0.
     */
    @ColumnInfo(name = COLUMN_TOPIC_ID, jsonKey = "id", primaryKey = true)
    private Long id;

    @ColumnInfo(version = 44, name = COLUMN_TOPIC_NAME, jsonKey = "name")
    private String title;

    /**
     * defaultOrder and status carry no jsonKey, and getSpecialTopicSql supplies both through its
     * callback.
     */
    @ColumnInfo(name = COLUMN_DEFAULT_ORDER, defaultValue = "0")
    private Integer defaultOrder;

    @ColumnInfo(name = COLUMN_STATUS, defaultValue = "0")
    private Integer status;

    @ColumnInfo(version = 37, name = COLUMN_IS_VIP, jsonKey = "is_vip", defaultValue = "0")
    private Boolean isVip;

    @ColumnInfo(version = 44, name = COLUMN_TOPIC_BANNER__URL, jsonKey = "banner")
    private String bannerUrl;

    @ColumnInfo(version = 44, name = COLUMN_TOPIC_SCHEME, jsonKey = "scheme")
    private String scheme;

    /**
     * Starts empty and is filled only by updateSubCategoryListInfo. The getter hands out this same
     * list object.
     */
    private List<SubCategoryEntity> subCategoryEntities = new ArrayList<>();

    /**
     * 获取专题 Id
     *
     * @return id 专题 id
     */
    public long getId() {
        return id == null ? 0 : id;
    }

    /**
     * 设置专题 Id
     *
     * @param id 专题 id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * 获取专题名称
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置专题名称
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获取专题图 URL
     */
    public String getBannerUrl() {
        return bannerUrl;
    }

    /**
     * 设置专题图 URL
     */
    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /**
     * Asks buildSqlFromJson for SQL built from jsonObject, and the callback overrides three
     * columns. The topic id and the default order are given only when positive and are null
     * otherwise, and status is always "0". For example, topicId 12 and defaultOrder 0 give "12"
     * for TOPIC_ID and null for DEFAULT_ORDER. Every other column gets null from the callback.
     */
    public static String[] getSpecialTopicSql(final long topicId, final long defaultOrder, JSONObject jsonObject) {
        List<String> list;
        list = MaterialCenterDatabase.getInstance().buildSqlFromJson(jsonObject, SpecialTopicEntity.class, new ColumnValueCallback() {
            @Override
            public String getColumnValue(String columnName, String jsonKey, JSONObject json, String defaultValue) {
                switch (columnName) {
                    case COLUMN_TOPIC_ID:
                        return topicId > 0 ? topicId + "" : null;
                    case COLUMN_DEFAULT_ORDER:
                        return defaultOrder > 0 ? defaultOrder + "" : null;
                    case COLUMN_STATUS:
                        return "0";
                    default:
                        return null;
                }
            }
        });
        // The list is copied into an array of the same size, so an empty list gives an empty
        // array.
        return list.toArray(new String[list.size()]);
    }

    public List<SubCategoryEntity> getSubCategoryEntities() {
        return subCategoryEntities;
    }

    /**
     * Each loop level goes one step down the inherited tree: module, then sub-module, then
     * category, then every material of that category. Entries are added after whatever the list
     * already holds.
     */
    public void updateSubCategoryListInfo() {

        for (ModuleEntity moduleEntity : getModuleEntities()) {
            for (SubModuleEntity subModuleEntity : moduleEntity.getSubModules()) {
                for (CategoryEntity categoryEntity : subModuleEntity.getCategories()) {
                    for (SubCategoryEntity subCategoryEntity : categoryEntity.getAllCategoryMaterials()) {
                        subCategoryEntities.add(subCategoryEntity);
                    }
                }
            }
        }
        // Sorts by online sort, highest first, so sorts 3, 9 and 5 end up as 9, 5, 3. Ties compare
        // as 0, and Collections.sort is stable, so tied entries keep the order in which the loops
        // added them.
        Collections.sort(subCategoryEntities, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareOnlineSort((SubCategoryEntity) o1, (SubCategoryEntity) o2);
            }

            public int compareOnlineSort(SubCategoryEntity o1, SubCategoryEntity o2) {
                return o1.getOnlineSort() > o2.getOnlineSort() ? -1 : (o1.getOnlineSort() < o2.getOnlineSort() ? 1 : 0);
            }
        });
    }

}
