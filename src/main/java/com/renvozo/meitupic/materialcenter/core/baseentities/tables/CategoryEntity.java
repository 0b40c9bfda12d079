/*
 * Holds a category row, keyed by category id and sub-module id together, along with its
 * sub-categories. The sub-categories parsed from the "sub_categories" JSON key form a source list.
 * A separate show list holds only the sub-categories that have materials, and generateShowData or
 * onSortData rebuilds it. Through the DataRequest listener interfaces, onCopy merges another
 * instance's sub-categories into this one, and onFillData pushes status, user id and category id
 * down to each sub-category. Position lookups span the materials of all sub-categories as if they
 * were one flat list.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.renvozo.meitupic.annotation.ColumnInfo;
import com.renvozo.meitupic.annotation.MaterialType;
import com.renvozo.meitupic.materialcenter.core.DataRequest;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.downloadservice.SubCategoryDownloader;

import java.util.ArrayList;
import java.util.List;

@MaterialType(version = 10, tableName = "CATEGORY", alias = "C", standalone = true)
@Keep
public class CategoryEntity implements DataRequest.OnCopyListener, DataRequest.OnFillDataListener {

    public static final String COLUMN_CATEGORY_ID = "CATEGORY_ID";
    public static final String COLUMN_SUB_MODULE_ID = "SUB_MODULE_ID";
    public static final String COLUMN_CATEGORY_NAME_EN = "CATEGORY_NAME_EN";
    public static final String COLUMN_CATEGORY_NAME_ZH = "CATEGORY_NAME_ZH";
    public static final String COLUMN_CATEGORY_NAME_TW = "CATEGORY_NAME_TW";
    public static final String COLUMN_STATUS = "STATUS";
    public static final String COLUMN_NEW_COUNT = "NEW_COUNT";
    public static final String COLUMN_DEFAULT_ORDER = "DEFAULT_ORDER";
    public static final String COLUMN_MIN_DISPLAY_VERSION = "MIN_DISPLAY_VERSION";
    public static final String COLUMN_MAX_DISPLAY_VERSION = "MAX_DISPLAY_VERSION";

    /**
     * Both categoryId and subModuleId are marked primaryKey, so the row key is the pair.
     */
    @SerializedName(value = "category_id")
    @ColumnInfo(name = COLUMN_CATEGORY_ID, primaryKey = true)
    private Long categoryId;
    @ColumnInfo(name = COLUMN_SUB_MODULE_ID, primaryKey = true)
    private Long subModuleId;

    /**
     * The source list is filled from the JSON key "sub_categories" and is never reassigned, so its
     * contents change only through onCopy or direct mutation of the returned list.
     */
    @SerializedName(value = "sub_categories")
    private final List<SubCategoryEntity> mSourceSubCategoryEntities = new ArrayList<>();
    /**
     * Derived view of the source list that drops sub-categories with no materials; it stays stale
     * until generateShowData or onSortData runs.
     */
    private final List<SubCategoryEntity> mShowSubCategoryEntities = new ArrayList<>();
    @ColumnInfo(name = COLUMN_CATEGORY_NAME_EN)
    private String nameEN;
    @ColumnInfo(name = COLUMN_CATEGORY_NAME_ZH)
    private String nameZH;
    @ColumnInfo(name = COLUMN_CATEGORY_NAME_TW)
    private String nameTW;
    @ColumnInfo(name = COLUMN_STATUS, defaultValue = "0")
    private Integer status;
    @ColumnInfo(version = 13, name = COLUMN_NEW_COUNT, defaultValue = "0")
    private Integer newCount;
    @ColumnInfo(name = COLUMN_DEFAULT_ORDER, defaultValue = "0")
    private Integer defaultOrder;
    @ColumnInfo(name = COLUMN_MIN_DISPLAY_VERSION)
    private Integer minDisplayVersion;
    @ColumnInfo(name = COLUMN_MAX_DISPLAY_VERSION)
    private Integer maxDisplayVersion;

    /**
     * Only the Category constructor sets this, so instances built through the no-arg constructor
     * return null from getCategory.
     */
    private Category mCategory;

    /** For Gson (DataRequest's lists): without it the parser skips the field initializers. */
    public CategoryEntity() {
    }

    /**
     * Copies only the category id from category; the other columns stay null until set or filled.
     */
    public CategoryEntity(Category category) {
        this.categoryId = category.getCategoryId();
        this.mCategory = category;
    }

    public Category getCategory() {
        return mCategory;
    }

    public long getCategoryId() {
        return categoryId != null ? categoryId : 0;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public List<SubCategoryEntity> getAllCategoryMaterials() {
        return mSourceSubCategoryEntities;
    }

    public List<SubCategoryEntity> getShowCategoryMaterials() {
        return mShowSubCategoryEntities;
    }

    public int getNewCount() {
        return newCount != null ? newCount : 0;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    /**
     * Rebuilds the show list by clearing it and then adding each source sub-category with at least
     * one material, in source order.
     */
    public void generateShowData() {
        mShowSubCategoryEntities.clear();
        if (mSourceSubCategoryEntities != null) {
            for (SubCategoryEntity subCategoryEntity : mSourceSubCategoryEntities) {
                if (subCategoryEntity.getMaterials().size() > 0) {
                    mShowSubCategoryEntities.add(subCategoryEntity);
                }
            }
        }
    }

    /**
     * Sums material counts over the source list, not the show list; empty sub-categories add 0, so
     * the total equals the count over the show list.
     */
    public int getShowCategoryMaterialTotalCount() {
        int totalSize = 0;
        for (SubCategoryEntity subCategoryEntity : mSourceSubCategoryEntities) {
            totalSize += subCategoryEntity.getMaterials().size();
        }
        return totalSize;
    }

    /**
     * Maps a flat position onto sub-category material lists. For sizes 2, 0 and 3, position 3
     * skips [0,2) and the empty range, then falls in [2,5) of the third list and returns its index
     * 1. A negative position, or one at or beyond the total, returns null.
     */
    public MaterialEntity getShowCategoryMaterialEntityByPosition(int position) {
        int tempTotalSize = 0;
        int totalSize = 0;
        for (SubCategoryEntity subCategoryEntity : mSourceSubCategoryEntities) {
            totalSize += subCategoryEntity.getMaterials().size();
            if (position >= tempTotalSize && position < totalSize) {
                return subCategoryEntity.getMaterials().get(position - tempTotalSize);
            } else {
                tempTotalSize = totalSize;
            }
        }
        return null;
    }

    /**
     * Equality depends only on the category id, with a null id compared as 0, so two entities that
     * differ only in sub-module id are equal.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof CategoryEntity
                && ((CategoryEntity) obj).getCategoryId() == getCategoryId();
    }

    @Override
    public int hashCode() {
        // Truncates the long id to int; ids that are equal give equal hashes, which keeps hashCode
        // consistent with equals.
        return (int) getCategoryId();
    }

    /**
     * Merges by sub-category equality: a match in this list copies the incoming data onto the
     * existing object, and a sub-category with no match is appended, so no duplicate is added.
     */
    @Override
    public void onCopy(Object object) {
        if (object instanceof CategoryEntity) {
            List<SubCategoryEntity> subCategoryEntities =
                    ((CategoryEntity) object).mSourceSubCategoryEntities;
            for (SubCategoryEntity subCategoryEntitie : subCategoryEntities) {
                boolean isReplaced = false;
                for (SubCategoryEntity subCategoryEntity : mSourceSubCategoryEntities) {
                    if (subCategoryEntity.equals(subCategoryEntitie)) {
                        subCategoryEntity.onCopy(subCategoryEntitie);
                        isReplaced = true;
                        break;
                    }
                }
                if (!isReplaced) {
                    mSourceSubCategoryEntities.add(subCategoryEntitie);
                }
            }
        }
    }

    /**
     * First fills status for the whole list and resets unqueued download status. Then, for each
     * sub-category, it copies the user id from the user entity when one is present, stamps this
     * category's id and lets it fill its own data.
     */
    @Override
    public void onFillData() {
        MaterialCenterHelper.fillSubCategoryStatus(mSourceSubCategoryEntities);
        SubCategoryDownloader.reset().resetUnqueuedStatus(mSourceSubCategoryEntities);
        for (SubCategoryEntity subCategoryEntity : mSourceSubCategoryEntities) {
            if (subCategoryEntity.getUserEntity() != null) {
                subCategoryEntity.setUserID(subCategoryEntity.getUserEntity().getId());
            }
            subCategoryEntity.setCategoryId(categoryId);
            subCategoryEntity.onFillData();
        }
    }

    /**
     * Like generateShowData, but each sub-category sorts itself before its material count is
     * checked.
     */
    public void onSortData() {
        mShowSubCategoryEntities.clear();
        if (mSourceSubCategoryEntities != null) {
            for (SubCategoryEntity subCategoryEntity : mSourceSubCategoryEntities) {
                subCategoryEntity.onSortData();
                if (subCategoryEntity.getMaterials().size() > 0) {
                    mShowSubCategoryEntities.add(subCategoryEntity);
                }
            }
        }
    }
}
