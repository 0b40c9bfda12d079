/*
 * Holds one material sub-category as a row of the SUBCATEGORY table, filled from server JSON
 * through the Gson keys and the column annotations on its fields. An SQL trigger on the table sets
 * IS_MATERIAL_CENTER_NEW whenever UPDATED_AT grows past RECORD_UPDATED_AT. The entity keeps two
 * material lists: sourceMaterials holds everything received or merged in, and materials is a list
 * derived from it. reprocessMaterialData rebuilds materials by feature, category type, download
 * state and user dismissal, then moves built-in items to the front. After filling,
 * onDataFillFinished picks a localized name and onFillData stamps the materials with this
 * sub-category's ids. processSortList and onSortData reorder or rebuild the list under the
 * object's lock, and subclasses tune the rebuild through getInsertBuildInLocation and
 * shouldReprocessMaterialsAccordingToMaterialType.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import android.graphics.Color;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.res.R;
import com.renvozo.meitupic.annotation.ColumnInfo;
import com.renvozo.meitupic.annotation.MaterialType;
import com.renvozo.meitupic.annotation.TriggerInfo;
import com.renvozo.meitupic.data.json.DataFillable;
import com.renvozo.meitupic.framework.util2.CountFormatter;
import com.renvozo.meitupic.materialcenter.core.DataRequest;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.MaterialRecord;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SortCategory;
import com.renvozo.meitupic.materialcenter.core.baseentities.TouchItem;
import com.renvozo.meitupic.materialcenter.core.database.MaterialCenterDatabase;
import com.renvozo.mtxx.config.LocaleHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Equality and hashing use only the sub-category id, so two entities with the same sub-category id
 * under different categories compare equal even though categoryId is also part of the primary key.
 */
@Keep
@MaterialType(tableName = "SUBCATEGORY", alias = "SC", enabled = true)
public class SubCategoryEntity implements DataFillable, DataRequest.OnCopyListener, DataRequest.OnFillDataListener {

    /**
     * Column names are shared by the field annotations and by the override switch in
     * getSubCategorySql, so renaming one changes both the schema mapping and which JSON values
     * getSubCategorySql replaces.
     */
    public static final String COLUMN_CATEGORY_ID = "CATEGORY_ID";
    public static final String COLUMN_CATEGORY_NAME = "CATEGORY_NAME";

    public static final String COLUMN_CATEGORY_RGB = "CATEGORY_RGB";
    public static final String COLUMN_CATEGORY_TAG = "CATEGORY_TAG";
    public static final String COLUMN_DATA_COUNT = "DATA_COUNT";
    public static final String COLUMN_CATEGORY_NAME_EN = "CATEGORY_NAME_EN";
    public static final String COLUMN_CATEGORY_NAME_ZH = "CATEGORY_NAME_ZH";
    public static final String COLUMN_CATEGORY_NAME_TW = "CATEGORY_NAME_TW";
    public static final String COLUMN_CATEGORY_PREVIEW_URL = "CATEGORY_PREVIEW_URL";
    public static final String COLUMN_HAS_INTRO = "HAS_INTRO";
    public static final String COLUMN_INTRO_URL = "INTRO_URL";
    public static final String COLUMN_IS_NEW = "IS_NEW";
    public static final String COLUMN_IS_MATERIAL_CENTER_NEW = "IS_MATERIAL_CENTER_NEW";
    public static final String COLUMN_LIST_IMAGE_URL = "LIST_IMAGE_URL";
    public static final String COLUMN_PACKAGE_URL = "PACKAGE_URL";
    public static final String COLUMN_SUB_CATEGORY_ID = "SUB_CATEGORY_ID";
    public static final String COLUMN_DETAIL_LABEL = "DETAIL_LABEL";
    public static final String COLUMN_DETAIL_DESCRIPTION = "DETAIL_DESCRIPTION";
    public static final String COLUMN_START_TIME = "START_TIME";
    public static final String COLUMN_END_TIME = "END_TIME";
    public static final String COLUMN_STATUS = "STATUS";
    public static final String COLUMN_DEFAULT_ORDER = "DEFAULT_ORDER";
    public static final String COLUMN_IS_TOP = "IS_TOP";
    public static final String COLUMN_TOPIC_ID = "TOPIC_ID";
    public static final String COLUMN_UPDATED_AT = "UPDATED_AT";
    public static final String COLUMN_RECORD_UPDATED_AT = "RECORD_UPDATED_AT";
    public static final String COLUMN_DOWNLOAD_STATUS = "DOWNLOAD_STATUS";
    public static final String COLUMN_DOWNLOAD_PROGRESS = "DOWNLOAD_PROGRESS";
    public static final String COLUMN_DOWNLOAD_TIME = "DOWNLOAD_TIME";
    public static final String COLUMN_ALBUM_TAB = "ALBUM_TAB";
    public static final String COLUMN_LIST_IMAGE_WIDTH = "LIST_IMAGE_WIDTH";
    public static final String COLUMN_LIST_IMAGE_HEIGHT = "LIST_IMAGE_HEIGHT";
    public static final String COLUMN_ALBUM_USE_COUNT = "ALBUM_USE_COUNT";
    public static final String COLUMN_SUB_CATEGORY_SORT = "SUB_CATEGORY_SORT";
    public static final String COLUMN_RECOMMEND_TYPE = "RECOMMEND_TYPE";
    public static final int ALBUM_NEW = 1;
    public static final int ALBUM_HOT = 2;
    public static final int ALBUM_LIMIT = 3;
    /**
     * Category type values are read through getCategoryType; reprocessMaterialData and
     * getPrepareSortList switch on them, and getSubCategorySql writes 3 (TYPE_INLINE) for
     * non-default categories. TYPE_ALBUM and TYPE_NORMAL have no case of their own and fall to the
     * default branches.
     */
    public static final int TYPE_RECOMMEND = 0;
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_TIME_LIMIT = 2;
    public static final int TYPE_INLINE = 3;
    public static final int TYPE_ALBUM = 4;
    public static final int TYPE_NORMAL = 5; //普通
    public static final int TYPE_VIP = 128; //VIP
    // 更新时间变大时，标记子分类在素材中心为新
    @TriggerInfo(version = 37)
    private static final String CREATE_TRIGGER =
            "CREATE TRIGGER UPDATE_SUB_CATEGORY_MATERIAL_CENTER_NEW_STATE AFTER UPDATE ON SUBCATEGORY BEGIN UPDATE SUBCATEGORY SET IS_MATERIAL_CENTER_NEW=1,RECORD_UPDATED_AT=NEW.UPDATED_AT WHERE NEW.UPDATED_AT>OLD.UPDATED_AT AND SUB_CATEGORY_ID=NEW.SUB_CATEGORY_ID AND NEW.UPDATED_AT>RECORD_UPDATED_AT; END;";

    /**
     * Together with subCategoryId this forms the primary key; the getter turns null into 0.
     */
    @SerializedName("category_id")
    @ColumnInfo(name = COLUMN_CATEGORY_ID, jsonKey = "category_id", primaryKey = true)
    private Long categoryId;

    //子分类ID
    @SerializedName("sub_category_id")
    @ColumnInfo(name = COLUMN_SUB_CATEGORY_ID, jsonKey = "sub_category_id", primaryKey = true)
    private Long subCategoryId;

    //子分类名字，为空时按当前语言取 {@link #nameZH}、{@link #nameTW} 或 {@link #nameEN}
    @SerializedName("name")
    @ColumnInfo(version = 44, name = COLUMN_CATEGORY_NAME, jsonKey = "name")
    private String name;

    /**
     * The three localized names are only read by onDataFillFinished, and only when name is empty
     * after filling.
     */
    @SerializedName("cnname")
    @ColumnInfo(name = COLUMN_CATEGORY_NAME_ZH, jsonKey = "cnname")
    private String nameZH;

    @SerializedName("twname")
    @ColumnInfo(name = COLUMN_CATEGORY_NAME_TW, jsonKey = "twname")
    private String nameTW;

    @SerializedName("enname")
    @ColumnInfo(name = COLUMN_CATEGORY_NAME_EN, jsonKey = "enname")
    private String nameEN;

    //子分类背景颜色
    @SerializedName("rgb")
    @ColumnInfo(version = 3, name = COLUMN_CATEGORY_RGB, jsonKey = "rgb", defaultValue = "0")
    private Integer textBackgroundColor;

    //子分类类型
    @SerializedName("type")
    @ColumnInfo(version = 3, name = COLUMN_CATEGORY_TAG, jsonKey = "type", defaultValue = "1")
    private Integer categoryType;

    //介绍URL
    @SerializedName("intro_url")
    @ColumnInfo(version = 4, name = COLUMN_INTRO_URL, jsonKey = "intro_url")
    private String introUrl;

    //显示的图片
    @SerializedName("ori_pic")
    @ColumnInfo(version = 5, name = COLUMN_CATEGORY_PREVIEW_URL, jsonKey = "ori_pic")
    private String previewUrl;

    /**
     * Has no JSON key, so it is set only from the database or through setNew, including by the
     * copy constructor.
     */
    @ColumnInfo(version = 7, name = COLUMN_IS_NEW)
    private Boolean isNew;

    /**
     * Not annotated, so it is neither stored nor parsed; it lives only in memory and is carried
     * over by the copy constructor.
     */
    private Boolean hasNewMaterial;

    @SerializedName("is_intro")
    @ColumnInfo(version = 7, name = COLUMN_HAS_INTRO, jsonKey = "is_intro")
    private Boolean hasIntro;

    /**
     * getSubCategorySql replaces this column with its topicId argument only when that argument is
     * above 0; otherwise the override returns null for it.
     */
    @SerializedName("district")
    @ColumnInfo(version = 12, name = COLUMN_TOPIC_ID, jsonKey = "district", defaultValue = "0")
    private Long specialTopicId;

    //活动的开始时间
    @SerializedName("start_time")
    @ColumnInfo(version = 15, name = COLUMN_START_TIME, jsonKey = "start_time", defaultValue = "0")
    private Long startTime;

    //活动的结束时间
    @SerializedName("end_time")
    @ColumnInfo(version = 15, name = COLUMN_END_TIME, jsonKey = "end_time", defaultValue = "0")
    private Long endTime;

    /**
     * The getter reads null as false, in line with the column default 0.
     */
    @SerializedName("is_top")
    @ColumnInfo(version = 18, name = COLUMN_IS_TOP, jsonKey = "is_top", defaultValue = "0")
    private Boolean isTop;

    /**
     * onFillData copies this value onto each material whose single-recommend flag equals 1.
     */
    @SerializedName("sort")
    @ColumnInfo(version = 24, name = COLUMN_SUB_CATEGORY_SORT, jsonKey = "sort", defaultValue = "0")
    private Integer onlineSort;

    /**
     * Has no JSON key; getSubCategorySql sets it from its defaultOrder argument.
     */
    @ColumnInfo(name = COLUMN_DEFAULT_ORDER, defaultValue = "0")
    private Integer defaultOrder;

    /**
     * getSubCategorySql overrides this column with "0" for every row it builds.
     */
    @ColumnInfo(name = COLUMN_STATUS, defaultValue = "0")
    private Integer status;

    @SerializedName("descr")
    @ColumnInfo(version = 44, name = COLUMN_DETAIL_DESCRIPTION, jsonKey = "descr")
    private String detailDescription;

    @SerializedName("scene")
    @ColumnInfo(version = 44, name = COLUMN_DETAIL_LABEL, jsonKey = "scene")
    private String detailLabel;

    //显示图片
    @SerializedName("pre_pic")
    @ColumnInfo(version = 37, name = COLUMN_LIST_IMAGE_URL, jsonKey = "pre_pic")
    private String listImageUrl;

    //子分类的素材个数
    @SerializedName("num")
    @ColumnInfo(version = 37, name = COLUMN_DATA_COUNT, jsonKey = "num", defaultValue = "0")
    private Integer count;

    //下载的状态
    @ColumnInfo(version = 37, name = COLUMN_DOWNLOAD_STATUS, defaultValue = "0")
    private Integer downloadStatus;

    //是否显示素材的新
    @ColumnInfo(version = 37, name = COLUMN_IS_MATERIAL_CENTER_NEW, defaultValue = "1")
    private Boolean isMaterialCenterNew;

    /**
     * Download progress and time have no JSON key; they are local state updated by setters and by
     * updateDownloadEntity(SubCategoryEntity).
     */
    @ColumnInfo(version = 47, name = COLUMN_DOWNLOAD_PROGRESS, defaultValue = "0")
    private Integer downloadProgress;

    @ColumnInfo(version = 47, name = COLUMN_DOWNLOAD_TIME, defaultValue = "0")
    private Long downloadedTime;

    @SerializedName("tab")
    @ColumnInfo(version = 47, name = COLUMN_ALBUM_TAB, jsonKey = "tab", defaultValue = "0")
    private Integer albumTab;

    //显示图片width
    @SerializedName("pre_width")
    @ColumnInfo(version = 47, name = COLUMN_LIST_IMAGE_WIDTH, jsonKey = "pre_width", defaultValue = "0")
    private Integer listImageWidth;

    //显示图片height
    @SerializedName("pre_height")
    @ColumnInfo(version = 47, name = COLUMN_LIST_IMAGE_HEIGHT, jsonKey = "pre_height", defaultValue = "0")
    private Integer listImageHeight;

    //下载URL
    @SerializedName("zip_url")
    @ColumnInfo(version = 47, name = COLUMN_PACKAGE_URL, jsonKey = "zip_url")
    private String packageUrl;

    /**
     * Marked transient, so Java serialization and Gson's default rules skip it, and it is not a
     * database column.
     */
    protected transient HttpRequest httpRequest;

    /**
     * Raw count from the "used" key; getUseCount returns it as formatted display text rather than
     * a number.
     */
    @SerializedName("used")
    @ColumnInfo(version = 47, name = COLUMN_ALBUM_USE_COUNT, jsonKey = "used", defaultValue = "0")
    private Integer useCount;

    //由于版本更新而改变的数据标识id
    @SerializedName("updated_at")
    @ColumnInfo(version = 37, name = COLUMN_UPDATED_AT, jsonKey = "updated_at", defaultValue = "0")
    private Long latestId;

    /**
     * Last UPDATED_AT value the trigger has seen. Example: with RECORD_UPDATED_AT at 100, an
     * update moving UPDATED_AT from 100 to 120 sets IS_MATERIAL_CENTER_NEW to 1 and
     * RECORD_UPDATED_AT to 120. Writing 120 again fires nothing, because NEW.UPDATED_AT is not
     * greater than OLD.UPDATED_AT.
     */
    @ColumnInfo(version = 37, name = COLUMN_RECORD_UPDATED_AT, defaultValue = "0")
    private Long recordLatestId;

    @SerializedName("recommend_type")
    @ColumnInfo(version = 47, name = COLUMN_RECOMMEND_TYPE, jsonKey = "recommend_type", defaultValue = "0")
    private Integer recommendType;

    /**
     * Full material list parsed from the "items" key or merged by onCopy; the field is final, so
     * code mutates it in place and never replaces it.
     */
    @SerializedName("items")
    protected final List<MaterialEntity> sourceMaterials = new ArrayList<>();

    /**
     * Derived list that only reprocessMaterialData fills; changes to sourceMaterials show up here
     * only after a rebuild.
     */
    protected final List<MaterialEntity> materials = new ArrayList<>();

    /**
     * Number of built-in (non-online) materials the last rebuild moved to the head of materials.
     */
    protected int mRealInsertBuildInLocation;

    /**
     * Nested user object from the "user" key; the separate USER_ID column has no JSON key and is
     * set only through setUserID.
     */
    @SerializedName("user")
    private UserEntity userEntity;

    //用户id
    @ColumnInfo(version = 47, name = "USER_ID", defaultValue = "0")
    private Long userID;

    /**
     * Starts with no built-in materials moved; both material lists start empty.
     */
    public SubCategoryEntity() {
        mRealInsertBuildInLocation = 0;
    }

    /**
     * Copies only identity, naming, display and ordering fields through the getters, so nulls come
     * across as defaults (for example a null categoryType becomes 1). Material lists, download
     * state, URLs other than intro and preview, and the localized names are not copied. startTime,
     * endTime and defaultOrder are assigned directly because they have no setters.
     */
    public SubCategoryEntity(SubCategoryEntity subCategoryEntity) {
        this.setCategoryId(subCategoryEntity.getCategoryId());
        this.setSubCategoryId(subCategoryEntity.getSubCategoryId());
        this.setName(subCategoryEntity.getName());
        this.setTextBackgroundColor(subCategoryEntity.getTextBackgroundColor());
        this.setCategoryType(subCategoryEntity.getCategoryType());
        this.setIntroUrl(subCategoryEntity.getIntroUrl());
        this.setPreviewUrl(subCategoryEntity.getPreviewUrl());
        this.setNew(subCategoryEntity.isNew());
        this.setHasNewMaterial(subCategoryEntity.hasNewMaterial());
        this.setHasIntro(subCategoryEntity.isHasIntro());
        this.setSpecialTopicId(subCategoryEntity.getSpecialTopicId());
        this.startTime = subCategoryEntity.getStartTime();
        this.endTime = subCategoryEntity.getEndTime();
        this.setTop(subCategoryEntity.isTop());
        this.setOnlineSort(subCategoryEntity.getOnlineSort());
        this.defaultOrder = subCategoryEntity.getDefaultOrder();
        this.setStatus(subCategoryEntity.getStatus());
    }

    /**
     * Primitive getters here read a null column as 0, so callers never unbox null.
     */
    public long getCategoryId() {
        return categoryId == null ? 0 : categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getSubCategoryId() {
        return subCategoryId == null ? 0 : subCategoryId;
    }

    public void setSubCategoryId(long subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public long getSpecialTopicId() {
        return specialTopicId == null ? 0L : specialTopicId;
    }

    public void setSpecialTopicId(long specialTopicId) {
        this.specialTopicId = specialTopicId;
    }

    /**
     * May be null or empty until onDataFillFinished falls back to a localized name.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTextBackgroundColor() {
        return textBackgroundColor == null ? 0 : textBackgroundColor;
    }

    public void setTextBackgroundColor(int textBackgroundColor) {
        this.textBackgroundColor = textBackgroundColor;
    }

    /**
     * Null reads as 1 (TYPE_DEFAULT), the same as the column default "1".
     */
    public int getCategoryType() {
        return categoryType == null ? 1 : categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public boolean isHasIntro() {
        return hasIntro == null ? false : hasIntro;
    }

    public void setHasIntro(boolean hasIntro) {
        this.hasIntro = hasIntro;
    }

    public String getIntroUrl() {
        return introUrl;
    }

    public void setIntroUrl(String introUrl) {
        this.introUrl = introUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public boolean isNew() {
        return isNew == null ? false : isNew;
    }

    public void setNew(boolean newCategory) {
        isNew = newCategory;
    }

    public boolean hasNewMaterial() {
        return hasNewMaterial == null ? false : hasNewMaterial;
    }

    public void setHasNewMaterial(boolean hasNewMaterial) {
        this.hasNewMaterial = hasNewMaterial;
    }

    public boolean isTop() {
        return isTop == null ? false : isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public int getOnlineSort() {
        return onlineSort == null ? 0 : onlineSort;
    }

    public void setOnlineSort(int onlineSort) {
        this.onlineSort = onlineSort;
    }

    public long getStartTime() {
        return startTime == null ? 0L : startTime;
    }

    public long getEndTime() {
        return endTime == null ? 0L : endTime;
    }

    public int getDefaultOrder() {
        return defaultOrder == null ? 0 : defaultOrder;
    }

    public int getStatus() {
        return status == null ? 0 : status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getDetailDescription() {
        return detailDescription;
    }

    public void setDetailDescription(String detailDescription) {
        this.detailDescription = detailDescription;
    }

    public String getDetailLabel() {
        return detailLabel;
    }

    public void setDetailLabel(String detailLabel) {
        this.detailLabel = detailLabel;
    }

    public String getListImageUrl() {
        return listImageUrl;
    }

    public void setListImageUrl(String listImageUrl) {
        this.listImageUrl = listImageUrl;
    }

    public int getCount() {
        return count == null ? 0 : count;
    }

    /**
     * Declared as a boxed Integer but never returns null; a missing value reads as 0.
     */
    public Integer getDownloadStatus() {
        return downloadStatus == null ? 0 : downloadStatus;
    }

    public void setDownloadStatus(Integer downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadProgress() {
        return downloadProgress == null ? 0 : downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    /**
     * Same null-to-0 rule as the other getters, returned boxed.
     */
    public Long getDownloadedTime() {
        return downloadedTime == null ? 0 : downloadedTime;
    }

    public void setDownloadedTime(Long downloadedTime) {
        this.downloadedTime = downloadedTime;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public HttpRequest getHttpRequest() {
        return httpRequest;
    }

    public void setHttpRequest(HttpRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    /**
     * Builds a folder name from the category id plus the platform separator, for example "5/" when
     * the category id is 5. The AR operate sticker category is redirected to the camera sticker
     * folder so both share one directory.
     */
    public String getRelativeFilePath() {
        long categoryId = getCategoryId();
        if (categoryId == Category.CAMERA_AR_OPERATE_STICKER.getCategoryId()) {
            categoryId = Category.CAMERA_STICKER.getCategoryId();
        }
        return categoryId + File.separator;
    }


    public void setMaterialCenterNew(boolean materialCenterNew) {
        isMaterialCenterNew = materialCenterNew;
    }

    /**
     * Reads null as false, although the database column defaults to "1" when inserted.
     */
    public Boolean getMaterialCenterNew() {
        return isMaterialCenterNew == null ? false : isMaterialCenterNew;
    }

    /**
     * Appends to sourceMaterials only; materials stays unchanged until the next
     * reprocessMaterialData.
     */
    public void addSourceMaterial(MaterialEntity materialEntity) {
        sourceMaterials.add(materialEntity);
    }

    public Long getUserID() {
        return userID == null ? 0L : userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public UserEntity getUserEntity() {
        return userEntity;
    }

    public void setUserEntity(UserEntity userEntity) {
        this.userEntity = userEntity;
    }

    public Integer getRecommendType() {
        return recommendType == null ? 0 : recommendType;
    }

    public void setRecommendType(Integer recommendType) {
        this.recommendType = recommendType;
    }

    /**
     * Returns the live list itself, so callers that change it bypass the lock that
     * reprocessMaterialData holds.
     */
    public List<MaterialEntity> getMaterials() {
        return materials;
    }

    public List<MaterialEntity> getSourceMaterials() {
        return sourceMaterials;
    }

    /**
     * Unlike most getters above, album tab and list image size return the raw boxed value, which
     * may be null.
     */
    public Integer getAlbumTab() {
        return albumTab;
    }

    public void setAlbumTab(Integer albumTab) {
        this.albumTab = albumTab;
    }

    public Integer getListImageWidth() {
        return listImageWidth;
    }

    public void setListImageWidth(Integer listImageWidth) {
        this.listImageWidth = listImageWidth;
    }

    public Integer getListImageHeight() {
        return listImageHeight;
    }

    public void setListImageHeight(Integer listImageHeight) {
        this.listImageHeight = listImageHeight;
    }

    /**
     * Returns an empty string when no count was received; otherwise the count is formatted by
     * CountFormatter and placed into a localized resource string.
     */
    public String getUseCount() {
        if (useCount == null) {
            return "";
        }
        String count = CountFormatter.formatCount(useCount);
        return BaseApplication.getApplication().getString(R.string.material_sub_category_use_count, count);
    }

    public void setUseCount(Integer useCount) {
        this.useCount = useCount;
    }

    /**
     * Mode 64 is the one that allows type-based filtering; any other mode copies all remaining
     * source materials unfiltered.
     */
    public synchronized void reprocessMaterialData() {
        reprocessMaterialData(64);
    }

    /**
     * Rebuilds materials from sourceMaterials in three steps: drop feature-2 items, filter by
     * category type and state, then move built-in items to the front. Synchronized so the rebuild
     * cannot interleave with processSortList or getPrepareSortList on the same object.
     */
    public synchronized void reprocessMaterialData(int userSelectMode) {
        final boolean scanAllMaterials = userSelectMode != 64;

        //---插入过程---
        materials.clear();

        // 先移除带有特性 2 的素材
        Iterator<MaterialEntity> deleteIterator;
        // Matching items are collected first and removed afterwards to avoid changing the list
        // while iterating it. The removal is permanent, because it acts on sourceMaterials itself
        // rather than on the derived list.
        deleteIterator = sourceMaterials.iterator();
        List<MaterialEntity> musicEntityList = new ArrayList<>();
        while (deleteIterator.hasNext()) {
            MaterialEntity next = deleteIterator.next();
            if (next.hasFeature(2)) {
                musicEntityList.add(next);
            }
        }
        sourceMaterials.removeAll(musicEntityList);
        // Filtering runs only in mode 64 and only while the subclass hook allows it; otherwise the
        // else branch keeps every remaining source material.
        if (!scanAllMaterials && shouldReprocessMaterialsAccordingToMaterialType()) {
            switch (getCategoryType()) {
                case TYPE_TIME_LIMIT:
                // All or nothing: if at least one source material is downloaded, every source
                // material is shown; if none is, materials stays empty for now.
                case TYPE_DEFAULT:
                    // 只要有一个素材已下载，就显示全部素材
                    boolean hasDownload = false;
                    for (MaterialEntity sourceMaterial : sourceMaterials) {
                        if (sourceMaterial.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                            hasDownload = true;
                            break;
                        }
                    }
                    if (hasDownload) {
                        for (MaterialEntity sourceMaterial : sourceMaterials) {
                            materials.add(sourceMaterial);
                        }
                    }
                    break;
                // VIP categories show only built-in materials or downloaded online ones.
                case TYPE_VIP:
                    for (MaterialEntity materialEntity : sourceMaterials) {
                        if ((!materialEntity.isOnline() || materialEntity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED)) {
                            materials.add(materialEntity);
                        }
                    }
                    break;
                // Inline categories also show recommend-type materials even when they are not
                // downloaded.
                case TYPE_INLINE:
                    for (MaterialEntity materialEntity : sourceMaterials) {
                        if (!materialEntity.isOnline() || materialEntity.getMaterialType() == MaterialEntity.TYPE_RECOMMEND || materialEntity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                            materials.add(materialEntity);
                        }
                    }
                    break;
                // Recommend categories, and any type without its own case, start from every source
                // material.
                case TYPE_RECOMMEND:
                    for (MaterialEntity materialEntity : sourceMaterials) {
                        materials.add(materialEntity);
                    }
                    break;
                default:
                    for (MaterialEntity sourceMaterial : sourceMaterials) {
                        materials.add(sourceMaterial);
                    }
                    break;
            }
            // 去掉下载失败或被用户移除的素材
            Iterator<MaterialEntity> iterator = materials.iterator();
            while (iterator.hasNext()) {
                MaterialEntity next = iterator.next();
                if (next.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DELETED || next.isUserDismiss()) {
                    iterator.remove();
                }
            }
        } else {
            // Unfiltered branch: every remaining source material is copied in order.
            for (MaterialEntity sourceMaterial : sourceMaterials) {
                materials.add(sourceMaterial);
            }
        }
        //插入内置素材。
        if (materials.size() > 0) {
            this.mRealInsertBuildInLocation = 0;
            int insertBuildInLocation = getInsertBuildInLocation();
            if (insertBuildInLocation > 0) {
                for (int i = 0; i < materials.size(); i++) {
                    MaterialEntity entity = materials.get(i);
                    if (!entity.isOnline()) {
                        materials.remove(i);
                        materials.add(mRealInsertBuildInLocation++, entity);
                        if (mRealInsertBuildInLocation >= insertBuildInLocation) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Subclass hook: 0, the base value, turns off the built-in reordering.
     */
    protected int getInsertBuildInLocation() {
        return 0;
    }

    /**
     * Valid after a rebuild; tells callers how many leading entries of materials are built-in
     * items.
     */
    public int getRealInsertBuildInLocation() {
        return mRealInsertBuildInLocation;
    }

    /**
     * Subclass hook: returning false makes mode 64 copy all source materials unfiltered.
     */
    protected boolean shouldReprocessMaterialsAccordingToMaterialType() {
        return true;
    }

    /**
     * Picks the list to search. The returned MaterialRecord holds the index within that list, so
     * an index from sourceMaterials does not match materials.
     */
    public MaterialRecord updateDownloadEntity(boolean fromSourceMaterials, MaterialEntity newEntity) {
        final List<MaterialEntity> targetList = fromSourceMaterials ? sourceMaterials : materials;
        return updateDownloadEntity(targetList, newEntity);
    }

    /**
     * Stops at the first material whose own updateDownloadEntity accepts the new data; returns
     * null when none does, and -1 is passed as the record's first value.
     */
    private MaterialRecord updateDownloadEntity(List<MaterialEntity> targetList, MaterialEntity newEntity) {
        MaterialRecord materialRecord = null;

        for (int i = 0, size = targetList.size(); i < size; i++) {
            final MaterialEntity entity = targetList.get(i);
            if (entity.updateDownloadEntity(newEntity)) {
                materialRecord = new MaterialRecord(-1, i, entity);
                break;
            }
        }

        return materialRecord;
    }

    /**
     * Builds a SortCategory of TouchItems from sourceMaterials, not from materials, so dismissed
     * items are included with checked set to false. The fourth TouchItem flag is true for built-in
     * materials. It does not depend on the select mode used by reprocessMaterialData.
     */
    public synchronized SortCategory getPrepareSortList() {
        //---排序---
        final SortCategory sortCategory = new SortCategory(this.getSubCategoryId(), this.name);

        //---插入过程---
        switch (this.getCategoryType()) {
            // Recommend categories list every source material that is not deleted.
            case TYPE_RECOMMEND:
                for (MaterialEntity materialEntity : this.sourceMaterials) {
                    if (materialEntity.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DELETED) {
                        sortCategory.touchItems.add(new TouchItem(materialEntity.getMaterialId(), materialEntity.getMaterialName(), !materialEntity.isUserDismiss(), !materialEntity.isOnline()));
                    }
                }
                break;
            // Any type other than recommend and inline, VIP included, takes this branch; the
            // placement of default before TYPE_INLINE does not affect Java switch matching. As in
            // reprocessMaterialData, nothing is listed unless at least one material is downloaded.
            default:
                boolean hasDownload = false;
                for (MaterialEntity sourceMaterial : this.sourceMaterials) {
                    if (sourceMaterial.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                        hasDownload = true;
                        break;
                    }
                }
                if (hasDownload) {
                    for (MaterialEntity sourceMaterial : this.sourceMaterials) {
                        if (sourceMaterial.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DELETED) {
                            sortCategory.touchItems.add(new TouchItem(sourceMaterial.getMaterialId(), sourceMaterial.getMaterialName(), !sourceMaterial.isUserDismiss(), !sourceMaterial.isOnline()));
                        }
                    }
                }
                break;
            // Inline categories list built-in or downloaded materials; unlike
            // reprocessMaterialData, recommend-type items are not added here.
            case TYPE_INLINE:
                for (MaterialEntity materialEntity : sourceMaterials) {
                    if (!materialEntity.isOnline() || materialEntity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                        sortCategory.touchItems.add(new TouchItem(materialEntity.getMaterialId(), materialEntity.getMaterialName(), !materialEntity.isUserDismiss(), !materialEntity.isOnline()));
                    }
                }
                break;
        }
        return sortCategory;
    }

    /**
     * Linear search that returns the first match by material id, or null when the chosen list has
     * none.
     */
    public MaterialEntity getMaterialEntity(long materialId, boolean isfromSourceMaterials) {
        List<MaterialEntity> targets = isfromSourceMaterials ? sourceMaterials : materials;
        for (MaterialEntity entity : targets) {
            if (entity.getMaterialId() == materialId) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Walks the touch items from last to first and moves each matching source material to the
     * front, so the head of sourceMaterials ends in touch-list order, with unmatched materials
     * after it. Example: source [A,B,C] and touch [C,A] give [A,B,C], then [C,A,B]. Each matched
     * item's dismissed flag is set to the opposite of checked, and then materials is rebuilt in
     * mode 64.
     */
    public synchronized void processSortList(SortCategory sortCategory) {
        int index;
        for (index = sortCategory.touchItems.size() - 1; index >= 0; index--) {
            TouchItem touchItem = sortCategory.touchItems.get(index);
            for (int i = 0; i < sourceMaterials.size(); i++) {
                MaterialEntity materialEntity = sourceMaterials.get(i);
                if (materialEntity.getMaterialId() == touchItem.id) {
                    sourceMaterials.remove(i);
                    sourceMaterials.add(0, materialEntity);
                    materialEntity.setUserDismiss(!touchItem.checked);
                    break;
                }
            }
        }
        reprocessMaterialData();
    }

    /**
     * Runs after JSON filling. Locale.equals compares language and country, so zh_CN selects
     * nameZH, zh_TW selects nameTW, and every other locale, zh_HK included, selects nameEN, which
     * may itself be null.
     */
    @Override
    public void onDataFillFinished() {
        if (TextUtils.isEmpty(this.getName())) {
            Locale locale = LocaleHelper.getLocale();
            if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
                this.setName(nameZH);
            } else if (Locale.TRADITIONAL_CHINESE.equals(locale)) {
                this.setName(nameTW);
            } else {
                this.setName(nameEN);
            }
        }
    }

    /**
     * Produces SQL statements for one sub-category JSON object through
     * MaterialCenterDatabase.buildSqlFromJson. The callback supplies override values for certain
     * columns, and returns null for any column it does not handle.
     */
    public static String[] getSubCategorySql(final Class<? extends SubCategoryEntity> clazz, final boolean isDefaultType, final long topicId, final long categoryId, final long subCategoryId, final int defaultOrder, JSONObject jsonObject) {
        List<String> sqlList = MaterialCenterDatabase.getInstance().buildSqlFromJson(jsonObject, clazz, (tableName, newTableName, jsonObject1, defValue) -> {
            String value = null;
            switch (tableName) {
                case COLUMN_CATEGORY_ID:
                    value = categoryId + "";
                    break;
                case COLUMN_SUB_CATEGORY_ID:
                    value = subCategoryId + "";
                    break;
                case COLUMN_TOPIC_ID:
                    // Topic ids of 0 or below are not written, leaving the callback's result null
                    // for this column.
                    if (topicId > 0) {
                        value = topicId + "";
                    }
                    break;
                case COLUMN_CATEGORY_RGB:
                    // Parses the JSON colour text with Color.parseColor, for example "#FF0000"
                    // gives -65536. Empty or unparsable text is stored as 0, and a parse error is
                    // only printed.
                    int color = 0;
                    if (!TextUtils.isEmpty(defValue)) {
                        try {
                            color = Color.parseColor(defValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    value = color + "";
                    break;
                case COLUMN_CATEGORY_TAG:
                    // Default-type sub-categories get null here; all others are stored as 3, which
                    // is TYPE_INLINE.
                    if (!isDefaultType) {
                        value = "3";
                    }
                    break;
                case COLUMN_DEFAULT_ORDER:
                    value = defaultOrder + "";
                    break;
                case COLUMN_STATUS:
                    value = "0";
                    break;
                case "COLUMN_ICON":
                    value = TextUtils.isEmpty(defValue) ? "" : defValue;
                    break;
            }
            return value;
        });

        // An empty result is returned as a zero-length array rather than null.
        return sqlList.size() > 0 ? sqlList.toArray(new String[sqlList.size()]) : new String[0];
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only subCategoryId, so this object matches any SubCategoryEntity, subclasses
        // included, that has the same sub-category id.
        return obj instanceof SubCategoryEntity && ((SubCategoryEntity) obj).getSubCategoryId() == getSubCategoryId();
    }

    @Override
    public int hashCode() {
        // Casting to int drops the high 32 bits, which stays consistent with equals because equal
        // ids give equal hashes.
        return (int) getSubCategoryId();
    }

    @Override
    public void onCopy(Object activeEntity) {
        // Merges the other entity's source materials into this one: items not already present by
        // equals are appended at the end, and existing items are kept as they are. materials is
        // not rebuilt here.
        if (activeEntity instanceof SubCategoryEntity) {
            for (MaterialEntity sourceMaterial : ((SubCategoryEntity) activeEntity).sourceMaterials) {
                boolean exist = false;
                for (MaterialEntity entity : sourceMaterials) {
                    if (entity.equals(sourceMaterial)) {
                        exist = true;
                    }
                }
                if (!exist) {
                    sourceMaterials.add(sourceMaterial);
                }
            }
        }
    }

    //为素材填充分类信息，并用素材id填充 id1、id2
    @Override
    public void onFillData() {
        // Status is filled for all source materials before the loop stamps category and
        // sub-category ids and copies the material id into both id fields.
        MaterialCenterHelper.fillMaterialStatus(sourceMaterials);
        for (MaterialEntity sourceMaterial : sourceMaterials) {
            sourceMaterial.setCategoryId(getCategoryId());
            sourceMaterial.setSubCategoryId(getSubCategoryId());
            sourceMaterial.id1 = sourceMaterial.getMaterialId();
            sourceMaterial.id2 = sourceMaterial.getMaterialId();
            // Materials with a single-recommend value of 1 take this sub-category's online sort as
            // their own sort value.
            if (sourceMaterial.getSingleRecommend() == 1) {
                sourceMaterial.setMaterialSort(getOnlineSort());
            }
        }
    }

    /**
     * Rebuilds the derived list in the default mode 64.
     */
    public void onSortData() {
        reprocessMaterialData();
    }

    /**
     * Returns true with no copying when given this same object. For a different object with the
     * same sub-category id, it copies download time, status and progress and returns true;
     * otherwise it returns false. A null argument throws NullPointerException at the id
     * comparison.
     */
    public boolean updateDownloadEntity(final SubCategoryEntity newEntity) {
        if (this == newEntity) {
            return true;
        } else if (this.getSubCategoryId() == newEntity.getSubCategoryId()) {
            this.setDownloadedTime(newEntity.getDownloadedTime());
            this.setDownloadStatus(newEntity.getDownloadStatus());
            this.setDownloadProgress(newEntity.getDownloadProgress());
            return true;
        }
        return false;
    }
}
