/*
 * Represents a row of the SUB_MODULE table: a second-level module, keyed by module id and
 * sub-module id, that owns a list of categories. Each field is bound twice, to Gson through
 * SerializedName and to the table through ColumnInfo. The TriggerInfo strings keep IS_NEW in step
 * with LATEST_ID inside the database. Readers ask for the total number of visible materials and
 * for the material at a position, and these are spread across the categories in list order. copy
 * and onCopy merge newer categories into mCategories, onSortData and onFillData pass the request
 * on to every category, and equals and hashCode rest on the sub-module id alone.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.renvozo.meitupic.annotation.ColumnInfo;
import com.renvozo.meitupic.annotation.MaterialType;
import com.renvozo.meitupic.annotation.TriggerInfo;
import com.renvozo.meitupic.data.json.ColumnValueCallback;
import com.renvozo.meitupic.materialcenter.core.DataRequest;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.database.MaterialCenterDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Keep
@MaterialType(version = 10, tableName = "SUB_MODULE", alias = "SM", enabled = true)
public class SubModuleEntity implements DataRequest.OnCopyListener, DataRequest.OnFillDataListener {
    public static final String COLUMN_MODULE_ID = "MODULE_ID";
    public static final String COLUMN_SUB_MODULE_ID = "SUB_MODULE_ID";
    public static final String COLUMN_MODULE_NAME = "MODULE_NAME";
    public static final String COLUMN_MODULE_PREVIEW_URL = "MODULE_PREVIEW_URL";
    public static final String COLUMN_DATA_COUNT = "DATA_COUNT";
    public static final String COLUMN_IS_NEW = "IS_NEW";
    public static final String COLUMN_LATEST_ID = "LATEST_ID";
    public static final String COLUMN_RECORD_LATEST_ID = "RECORD_LATEST_ID";
    //默认排序
    public static final String COLUMN_DEFAULT_ORDER = "DEFAULT_ORDER";

    //状态，默认为 0
    public static final String COLUMN_STATUS = "STATUS";

    /**
     * When an update changes a row's LATEST_ID, this trigger sets IS_NEW to 1 on that row, unless
     * it is already 1.
     */
    @TriggerInfo(version = 26)
    private static final String CREATE_TRIGGER = "CREATE TRIGGER UPDATE_SUB_MODULE_NEW_STATE AFTER UPDATE ON SUB_MODULE BEGIN UPDATE SUB_MODULE SET IS_NEW=1 WHERE NEW.LATEST_ID !=OLD.LATEST_ID AND SUB_MODULE_ID=NEW.SUB_MODULE_ID AND IS_NEW!=1; END;";
    /**
     * A plain statement rather than a trigger. It copies every row's LATEST_ID into
     * RECORD_LATEST_ID, so the version-34 trigger counts nothing already stored as new.
     */
    @TriggerInfo(version = 32)
    private static final String CREATE_TRIGGER1 = "UPDATE SUB_MODULE SET RECORD_LATEST_ID=LATEST_ID;";
    /**
     * Removes the trigger created by the version-26 statement. SQLite's CREATE TRIGGER fails when
     * the name is already taken, so the version-34 statement needs it gone.
     */
    @TriggerInfo(version = 33)
    private static final String CREATE_TRIGGER2 = "DROP TRIGGER UPDATE_SUB_MODULE_NEW_STATE;";
    /**
     * Fires when an update raises LATEST_ID above both its old value and RECORD_LATEST_ID, then
     * sets IS_NEW to 1 and records the new id. With LATEST_ID 5 and RECORD_LATEST_ID 5, an update
     * to 8 sets IS_NEW to 1 and RECORD_LATEST_ID to 8. A later update to 8 again, or down to 6,
     * changes nothing.
     */
    @TriggerInfo(version = 34)
    private static final String CREATE_TRIGGER3 = "CREATE TRIGGER UPDATE_SUB_MODULE_NEW_STATE AFTER UPDATE ON SUB_MODULE BEGIN UPDATE SUB_MODULE SET IS_NEW=1,RECORD_LATEST_ID=NEW.LATEST_ID WHERE NEW.LATEST_ID>OLD.LATEST_ID AND SUB_MODULE_ID=NEW.SUB_MODULE_ID AND NEW.LATEST_ID>RECORD_LATEST_ID; END;";

    /**
     * Forms the primary key together with subModuleId, and has neither a jsonKey nor a
     * SerializedName.
     */
    @ColumnInfo(name = COLUMN_MODULE_ID, primaryKey = true)
    private Long moduleId;

    @SerializedName("id")
    @ColumnInfo(name = COLUMN_SUB_MODULE_ID, jsonKey = "id", primaryKey = true)
    private Long subModuleId;

    @SerializedName("name")
    @ColumnInfo(version = 44, name = COLUMN_MODULE_NAME, jsonKey = "name")
    private String name;

    @SerializedName("num")
    @ColumnInfo(name = COLUMN_DATA_COUNT, jsonKey = "num")
    private Integer count;

    /**
     * The server's latest content id for this sub-module. CREATE_TRIGGER3 compares it with
     * recordLatestId to decide whether to raise IS_NEW.
     */
    @SerializedName("latest_id")
    @ColumnInfo(name = COLUMN_LATEST_ID, jsonKey = "latest_id", defaultValue = "0")
    private Long latestId;
    //用于和LATEST_ID比较，LATEST_ID较大时认为有更新
    @ColumnInfo(version = 32, name = COLUMN_RECORD_LATEST_ID, defaultValue = "0")
    private Long recordLatestId;

    @SerializedName("banner")
    @ColumnInfo(version = 44, name = COLUMN_MODULE_PREVIEW_URL, jsonKey = "banner")
    private String thumbnail;

    /**
     * Set to 1 by the database trigger. isNew reads a null value as false.
     */
    @ColumnInfo(name = COLUMN_IS_NEW, defaultValue = "0")
    private Boolean isNew;

    @ColumnInfo(name = COLUMN_DEFAULT_ORDER, defaultValue = "0")
    private Integer defaultOrder;

    @ColumnInfo(name = COLUMN_STATUS, defaultValue = "0")
    private Integer status;

    /**
     * A final list shared with callers through getCategories. The merge methods change it in
     * place.
     */
    @SerializedName("categories")
    private final List<CategoryEntity> mCategories = new ArrayList<>();

    /**
     * 获取所属模块 id
     *
     * @return 所属模块 id
     */
    public long getModuleId() {
        return moduleId == null ? 0 : moduleId;
    }

    /**
     * 设置所属模块 id
     *
     * @param moduleId 所属模块 id
     */
    public void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * 获取二级模块 id
     */
    public long getSubModuleId() {
        // An unset sub-module id reads as 0. The equals, hashCode and copy methods all compare
        // this full value.
        return subModuleId == null ? 0 : subModuleId;
    }

    /**
     * 设置二级模块 id
     */
    public void setSubModuleId(long subModuleId) {
        this.subModuleId = subModuleId;
    }

    /**
     * 获取二级模块名称
     *
     * @return 二级模块名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置二级模块名称
     *
     * @param name 二级模块名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取二级模块下面资源的总个数，二级模块自身的定义
     *
     * @return 二级模块下面资源总个数
     */
    public int getCount() {
        return count == null ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 获取二级模块预览图 URL
     *
     * @return 二级模块预览图 URL
     */
    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * 获取二级模块内部分组列表
     *
     * @return 二级模块内部分组列表
     */
    public List<CategoryEntity> getCategories() {
        return mCategories;
    }

    public boolean isNew() {
        return isNew == null ? false : isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }


    /**
     * 获取二级模块内部分组正常显示的素材个数
     *
     * @return 分组中正常显示的素材个数
     */
    public int getShowSubModuleMaterialTotalCount() {
        // Adds up each category's visible count. With no categories the total is 0.
        int totalCount = 0;
        for (CategoryEntity categoryEntity : mCategories) {
            totalCount += categoryEntity.getShowCategoryMaterialTotalCount();
        }
        return totalCount;
    }

    /**
     * 根据给定的位置，获取位于此处的素材 Entity
     *
     * @param position 给定的位置
     * @return 位于此处的素材 Entity
     */
    public MaterialEntity getShowSubModuleMaterialEntityByPosition(int position) {
        // Each category covers the half-open range [left, right) of positions. With visible counts
        // 3, 0 and 4, position 5 misses [0,3) and the empty [3,3), falls in [3,7), and is passed
        // to the third category as index 2. A negative position, or one at or past the total,
        // returns null.
        int leftMaterialCount = 0; // 左侧素材条数统计
        int rightMaterialCount = 0; // 右侧素材条数统计
        for (CategoryEntity categoryEntity : mCategories) {
            rightMaterialCount += categoryEntity.getShowCategoryMaterialTotalCount();
            if (position >= leftMaterialCount && position < rightMaterialCount) {
                return categoryEntity.getShowCategoryMaterialEntityByPosition(position - leftMaterialCount);
            }
            leftMaterialCount = rightMaterialCount;
        }
        return null;
    }

    /**
     * Merges categories from the sub-module with the same id. A category with a matching
     * category id replaces the one at that index, and any other category is appended. The break
     * leaves only the current module's loop, so later modules are still searched.
     */
    public void copy(CategoryEntityProvider newEntity) {
        for (ModuleEntity typeProvider:newEntity.getModuleEntities()) {
            for (SubModuleEntity newSubModuleEntity:typeProvider.getSubModules()) {
                if(getSubModuleId() == newSubModuleEntity.getSubModuleId()){
                    for (CategoryEntity categoryEntity:newSubModuleEntity.getCategories()) {
                        int index= -1;
                        boolean found = false;
                        // Searches linearly by category id, and the first match wins, so each
                        // incoming category replaces at most one existing entry.
                        for (int i = 0; i < mCategories.size(); i++) {
                            if(mCategories.get(i).getCategoryId() == categoryEntity.getCategoryId()){
                                index = i;
                                found = true;
                                break;
                            }
                        }
                        if(found){
                            mCategories.set(index,categoryEntity);
                        }else{
                            // The appended category is the same object that newEntity holds, not a
                            // new instance.
                            mCategories.add(categoryEntity);
                        }

                    }
                    break;
                }
            }
        }
    }

    /**
     * As with getSubModuleId, the full subModuleId is used here. The
     * default order is set only when positive, and status is forced to "0". An empty result gives
     * an empty array.
     */
    public static String[] getSubModuleSql(final long subModuleId, final int defaultOrder, JSONObject jsonObject) {
        List<String> list = MaterialCenterDatabase.getInstance().buildSqlWithFlag(jsonObject, SubModuleEntity.class, true,
                new ColumnValueCallback() {
                    @Override
                    public String getColumnValue(String columnName, String jsonKey, JSONObject json, String defaultValue) {
                        switch (columnName) {
                            case COLUMN_SUB_MODULE_ID:
                                // The id is written even when it is 0, unlike the topic version,
                                // which leaves a zero id null.
                                return subModuleId + "";
                            case COLUMN_DEFAULT_ORDER:
                                return defaultOrder > 0 ? defaultOrder + "" : null;
                            case COLUMN_STATUS:
                                return "0";
                            default:
                                return null;
                        }
                    }
                });
        return list.size() > 0 ? list.toArray(new String[list.size()]) : new String[0];
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SubModuleEntity) {
            return ((SubModuleEntity) o).getSubModuleId() == getSubModuleId();
        }
        return false;
    }

    /**
     * This stays consistent with equals because both use the sub-module id.
     */
    @Override
    public int hashCode() {
        // Narrowing the long id to int keeps only its low 32 bits, but equal ids still give equal
        // hashes.
        return (int) getSubModuleId();
    }

    @Override
    public void onCopy(Object o) {
        if(o instanceof SubModuleEntity){
            for (CategoryEntity newCategoryEntity:((SubModuleEntity) o).mCategories) {
                boolean found = false;
                for (CategoryEntity oldCategoryEntity:mCategories) {
                    if (oldCategoryEntity.equals(newCategoryEntity)) {
                        oldCategoryEntity.onCopy(newCategoryEntity);
                        //已经存在了
                        found = true;
                        break;
                    }
                }
                if(!found){
                    mCategories.add(newCategoryEntity);
                }
            }
        }
    }

    /**
     * Each category sorts its own data, while the order of the categories in the list stays
     * unchanged.
     */
    public void onSortData() {
        for (CategoryEntity categoryEntity : mCategories){
            categoryEntity.onSortData();
        }
    }

    @Override
    public void onFillData() {
        // Passes the fill request to each category in list order.
        for (CategoryEntity categoryEntity : mCategories){
            categoryEntity.onFillData();
        }
    }
}
