/*
 * Models one downloadable material both as a database row and as a JSON/Gson object: annotated
 * fields map to MATERIAL columns and JSON keys, and download and usage state come from
 * MaterialStatusEntity and DownloadEntity. Nullable wrapper fields back getters that turn null
 * into 0 or false, or into Integer.MAX_VALUE for the max version. After JSON filling,
 * onDataFillFinished picks a localized name and marks non-online materials as downloaded.
 * getMaterialSql turns one material JSON object into SQL statements through
 * MaterialCenterDatabase, injecting category, topic, order and online values the JSON lacks.
 * getContentDir and getThumbnailPath derive where a material's files live from its online flag,
 * category and id.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import android.graphics.Color;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.annotation.ColumnInfo;
import com.renvozo.meitupic.annotation.MaterialType;
import com.renvozo.meitupic.annotation.TriggerInfo;
import com.renvozo.meitupic.data.json.ColumnValueCallback;
import com.renvozo.meitupic.data.json.DataFillable;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.database.MaterialCenterDatabase;
import com.renvozo.meitupic.materialcenter.module.callback.ModuleCallback;
import com.renvozo.mtxx.config.LocaleHelper;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Equality and hashing use only the material id, so an instance read from the database and one
 * filled from JSON compare equal whenever their ids match.
 */
@MaterialType(name = "MATERIAL", alias = "M", fromJson = true)
@Keep
public class MaterialEntity extends MaterialStatusEntity implements DataFillable, Cloneable {

    // 数据库主键
    @ColumnInfo(name = COLUMN_MATERIAL_ID, jsonKey = "material_id", primaryKey = true)
    @SerializedName(alternate = "materialId", value = "material_id")
    private Long materialId;
    // 素材名称
    @ColumnInfo(version = 44, name = COLUMN_MATERIAL_NAME, jsonKey = "name")
    @SerializedName(alternate = "materialName", value = "name")
    private String materialName;
    // 预览图的文字背景色
    @ColumnInfo(version = 3, name = COLUMN_MATERIAL_RGB, jsonKey = "rgb", defaultValue = "0")
    @SerializedName(alternate = "textBackgroundColor", value = "rgb")
    private Integer textBackgroundColor;
    // 预览图 URL
    @ColumnInfo(name = COLUMN_PREVIEW_URL, jsonKey = "thumbnail_url")
    @SerializedName(alternate = "previewUrl", value = "thumbnail_url")
    private String previewUrl;
    // 预览大图 URL
    @ColumnInfo(version = 17, name = COLUMN_LARGE_PREVIEW_URL, jsonKey = "preview")
    @SerializedName(alternate = "largePreviewUrl", value = "preview")
    private String largePreviewUrl;
    // 预览图宽度
    @ColumnInfo(version = 11, name = COLUMN_PREVIEW_PIC_WIDTH, jsonKey = "width")
    @SerializedName(alternate = "previewWidth", value = "width")
    private Integer previewWidth;
    // 预览图高度
    @ColumnInfo(version = 11, name = COLUMN_PREVIEW_PIC_HEIGHT, jsonKey = "height")
    @SerializedName(alternate = "previewHeight", value = "height")
    private Integer previewHeight;
    // 所属分类
    @ColumnInfo(name = COLUMN_CATEGORY_ID, jsonKey = "category_id")
    @SerializedName(alternate = "categoryId", value = "category_id")
    private Long categoryId;
    // 所属子分类
    @ColumnInfo(name = COLUMN_SUB_CATEGORY_ID, jsonKey = "sub_category_id")
    @SerializedName(alternate = "subCategoryId", value = "sub_category_id")
    private Long subCategoryId;
    // 素材类型
    @ColumnInfo(version = 11, name = COLUMN_MATERIAL_TAG, jsonKey = "type", defaultValue = "1")
    @SerializedName(alternate = "materialType", value = "type")
    private Integer materialType;
    // 素材下载ZIP包的URL地址
    @ColumnInfo(name = COLUMN_PACKAGE_URL, jsonKey = "zip_url")
    @SerializedName(alternate = "packageUrl", value = "zip_url")
    private String packageUrl;
    // 素材开始显示的时间
    @ColumnInfo(version = 15, name = COLUMN_START_TIME, jsonKey = "start_time", defaultValue = "0")
    @SerializedName(alternate = "startTime", value = "start_time")
    private Long startTime;
    // 素材终止显示的时间
    @ColumnInfo(version = 15, name = COLUMN_END_TIME, jsonKey = "end_time", defaultValue = "0")
    @SerializedName(alternate = "endTime", value = "end_time")
    private Long endTime;
    // 是否为在线素材
    @ColumnInfo(name = COLUMN_IS_ONLINE)
    private Boolean isOnline = true;
    // 素材所需的最小版本号
    @ColumnInfo(name = COLUMN_MIN_VERSION, jsonKey = "min_version", defaultValue = "0")
    @SerializedName(alternate = "minVersion", value = "min_version")
    private Integer minVersion;
    // 素材所需的最大版本号
    @ColumnInfo(name = COLUMN_MAX_VERSION, jsonKey = "max_version", defaultValue = "0")
    @SerializedName(alternate = "maxVersion", value = "max_version")
    private Integer maxVersion = Integer.MAX_VALUE;
    // 素材的显示顺序
    @ColumnInfo(version = 20, name = COLUMN_MATERIAL_SORT, jsonKey = "sort", defaultValue = "0")
    @SerializedName(alternate = "materialSort", value = "sort")
    private Integer materialSort;
    // 素材所需的特性，见 FEATURE_* 标志位
    @ColumnInfo(version = 30, name = "MATERIAL_FEATURE", jsonKey = "material_feature", defaultValue = "0")
    @SerializedName(alternate = "materialFeature", value = "material_feature")
    private Integer materialFeature;
    // 专题图片点击Scheme
    @ColumnInfo(name = COLUMN_TOPIC_SCHEME, jsonKey = "topic")
    @SerializedName(alternate = "topicScheme", value = "topic")
    private String topicScheme;
    // 专题分组的编号
    @ColumnInfo(version = 47, name = COLUMN_TOPIC_ID, defaultValue = "0")
    private Long specialTopicId;
    // 素材下载包的版本号
    @ColumnInfo(version = 29, name = COLUMN_PACKAGE_VERSION, jsonKey = "zip_ver", defaultValue = "0")
    @SerializedName(alternate = "onlinePackageVersion", value = "zip_ver")
    private Integer onlinePackageVersion;
    //是否单独推荐
    @ColumnInfo(version = 47, name = COLUMN_SINGLE_RECOMMEND, jsonKey = "single_recommend", defaultValue = "0")
    @SerializedName(alternate = "singleRecommend", value = "single_recommend")
    private Integer singleRecommend;
    /**
     * 默认排序的优先级
     */
    @ColumnInfo(name = COLUMN_DEFAULT_ORDER, defaultValue = "0")
    private Integer defaultOrder;

    // 状态
    @ColumnInfo(name = COLUMN_STATUS, defaultValue = "0")
    private Integer status;

    /**
     * A null value reads as false through isMaterialCenterNew().
     */
    @ColumnInfo(version = 14, name = COLUMN_MATERIAL_IS_NEW, defaultValue = "1")
    private Boolean isMaterialCenterNew = false;

    private boolean isWifi;
    // 素材存放所在文件夹
    private String contentDir;

    /**
     * Transient, so Gson leaves it out of serialization; clone() copies the reference, so a clone
     * notifies the same callback.
     */
    protected transient ModuleCallback moduleDownloadListener;

    // 素材名称的多语言版本
    @ColumnInfo(name = COLUMN_MATERIAL_NAME_EN, jsonKey = "enname")
    @SerializedName(alternate = "materialNameEN", value = "enname")
    private String materialNameEN;

    /**
     * The localized names are only fallbacks: onDataFillFinished copies one of them into
     * materialName when the JSON name is empty.
     */
    @ColumnInfo(name = COLUMN_MATERIAL_NAME_ZH, jsonKey = "cnname")
    @SerializedName(alternate = "materialNameZH", value = "cnname")
    private String materialNameZH;

    @ColumnInfo(name = COLUMN_MATERIAL_NAME_TW, jsonKey = "twname")
    @SerializedName(alternate = "materialNameTW", value = "twname")
    private String materialNameTW;

    /**
     * Each feature value is a single bit, and values combine with OR, e.g. 0x1|0x8 = 0x9 marks
     * both AR and 3D segments; hasFeature tests the bits against the stored mask.
     */
    public static final int FEATURE_NONE = 0x0;
    public static final int FEATURE_AR_SEGMENT = 0x1;
    public static final int FEATURE_FILTER_SEGMENT = 0x2;
    public static final int FEATURE_MULTI_GRID_SEGMENT = 0x4;
    public static final int FEATURE_3D_SEGMENT = 0x8;
    public static final int FEATURE_NEED_SUPPORT_GL_MAX_EXT = 0x10;

    /**
     * Appended directly to the content directory, so that directory string must end with a
     * separator.
     */
    private static final String DEFAULT_THUMBNAIL_NAME = "thumbnail";
    /**
     * Shared, lazily filled cache of the materials root directory; getContentDir fills it on first
     * need and it is then kept for the life of the process.
     */
    private static String sMaterialPath = null;

    // 子模块编号
    protected long subModuleId;

    /**
     * These values are stored in the MATERIAL_TAG column; for filter materials, getMaterialSql can
     * replace the JSON type with a tag passed by the caller.
     */
    public static final int TYPE_DEFAULT = 1; // 默认素材
    public static final int TYPE_INLINE = 3; // 内嵌素材
    public static final int TYPE_VIP = 0x80; // VIP素材
    public static final int TYPE_RECOMMEND = 0; // 推荐素材
    public static final int TYPE_TIME_LIMIT = 2; // 限时素材


    /**
     * The same column-name constants are used by the field annotations, the insert trigger and the
     * getMaterialSql callback, so changing a value renames the column in all three places.
     */
    public static final String COLUMN_MATERIAL_ID = "MATERIAL_ID";
    public static final String COLUMN_MATERIAL_NAME = "MATERIAL_NAME";
    public static final String COLUMN_MATERIAL_NAME_EN = "MATERIAL_NAME_EN";
    public static final String COLUMN_MATERIAL_NAME_ZH = "MATERIAL_NAME_ZH";
    public static final String COLUMN_MATERIAL_NAME_TW = "MATERIAL_NAME_TW";
    public static final String COLUMN_MATERIAL_RGB = "MATERIAL_RGB";
    public static final String COLUMN_LARGE_PREVIEW_URL = "LARGE_PREVIEW_URL";
    public static final String COLUMN_PREVIEW_URL = "PREVIEW_URL";
    public static final String COLUMN_PREVIEW_PIC_WIDTH = "PREVIEW_PIC_WIDTH";
    public static final String COLUMN_PREVIEW_PIC_HEIGHT = "PREVIEW_PIC_HEIGHT";
    public static final String COLUMN_CATEGORY_ID = "CATEGORY_ID";
    public static final String COLUMN_SUB_CATEGORY_ID = "SUB_CATEGORY_ID";
    public static final String COLUMN_MATERIAL_TAG = "MATERIAL_TAG";
    public static final String COLUMN_PACKAGE_URL = "PACKAGE_URL";
    public static final String COLUMN_START_TIME = "START_TIME";
    public static final String COLUMN_END_TIME = "END_TIME";
    public static final String COLUMN_IS_ONLINE = "IS_ONLINE";
    public static final String COLUMN_MIN_VERSION = "MIN_VERSION";
    public static final String COLUMN_MAX_VERSION = "MAX_VERSION";
    public static final String COLUMN_SINGLE_RECOMMEND = "SINGLE_RECOMMEND";
    public static final String COLUMN_MATERIAL_SORT = "MATERIAL_SORT";
    public static final String COLUMN_TOPIC_SCHEME = "TOPIC_SCHEME";
    public static final String COLUMN_TOPIC_ID = "TOPIC_ID";
    public static final String COLUMN_PACKAGE_VERSION = "PACKAGE_VERSION";
    public static final String COLUMN_DEFAULT_ORDER = "DEFAULT_ORDER";
    public static final String COLUMN_STATUS = "STATUS";
    public static final String COLUMN_MATERIAL_IS_NEW = "MATERIAL_IS_NEW";

    // 插入在线素材时，标记所属子分类为新，并累加所属分类的新素材数量
    @TriggerInfo(version = 23) private static final String CREATE_TRIGGER = "CREATE TRIGGER " +
            "UPDATE_SUB_CATEGORY_NEW_STATE AFTER INSERT ON MATERIAL " +
            "FOR EACH ROW " +
            "WHEN (NEW." + COLUMN_IS_ONLINE + "=1) " +
            "BEGIN " +
            "UPDATE SUBCATEGORY SET IS_NEW=1 " +
            "WHERE SUB_CATEGORY_ID=NEW." + COLUMN_SUB_CATEGORY_ID + " AND " +
            "CATEGORY_TAG!=3; " +
            "UPDATE CATEGORY SET NEW_COUNT=NEW_COUNT+1 " +
            "WHERE CATEGORY_ID=NEW." + COLUMN_CATEGORY_ID + "; " +
            "END;";

    public boolean isWifi() {
        return isWifi;
    }

    public void setWifi(final boolean wifi) {
        isWifi = wifi;
    }

    /**
     * Leaves most column fields null; isOnline starts true, maxVersion starts at Integer.MAX_VALUE
     * and isMaterialCenterNew starts false.
     */
    public MaterialEntity() {
        super();
    }

    /**
     * Builds a light entity that carries only the id, subcategory and download state, which are
     * the fields updateDownloadEntity works with; most other getters return their null defaults.
     */
    public MaterialEntity(long materialId, long subCategoryId, int downloadStatus, int downloadProgress, int downloadedTime) {
        this.materialId = materialId;
        this.subCategoryId = subCategoryId;
        setDownloadStatus(downloadStatus);
        setDownloadProgress(downloadProgress);
        setDownloadedTime(downloadedTime);
    }

    /**
     * A null id reads as 0, and equals() and hashCode() then treat 0 as an ordinary id.
     */
    public long getMaterialId() {
        return materialId == null ? 0 : materialId;
    }

    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public int getTextBackgroundColor() {
        return textBackgroundColor == null ? 0 : textBackgroundColor;
    }

    public void setTextBackgroundColor(int textBackgroundColor) {
        this.textBackgroundColor = textBackgroundColor;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getLargePreviewUrl() {
        return largePreviewUrl;
    }

    public void setLargePreviewUrl(String largePreviewUrl) {
        this.largePreviewUrl = largePreviewUrl;
    }

    public int getPreviewWidth() {
        return previewWidth == null ? 0 : previewWidth;
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight == null ? 0 : previewHeight;
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    public String getTopicScheme() {
        return topicScheme;
    }

    public void setTopicScheme(String topicScheme) {
        this.topicScheme = topicScheme;
    }

    /**
     * Builds 'categoryId/materialId/', e.g. category 1010 and material 5 give '1010/5/' when '/'
     * is the separator. AR-operate stickers take the camera sticker category id, so both kinds
     * share one folder. The trailing separator lets callers append file names directly.
     */
    public String getRelativeFilePath() {
        long categoryId = getCategoryId();
        categoryId = categoryId == Category.CAMERA_AR_OPERATE_STICKER.getCategoryId() ?
                Category.CAMERA_STICKER.getCategoryId() : categoryId;
        return new StringBuilder()
            .append(categoryId).append(File.separator)
            .append(getMaterialId()).append(File.separator)
            .toString();
    }

    /**
     * 设置当前素材内容的目录
     *
     * @param dir 新的素材内容所在数据目录
     */
    public void setContentDir(String dir) {
        // A non-empty value set here takes precedence over every derived location in
        // getContentDir().
        this.contentDir = dir;
    }

    /**
     * 获取素材内容所在的文件目录
     *
     * @return 素材内容所在的目录
     */
    public String getContentDir() {
        // Checks run in order: an explicit directory first; then online materials, and inner
        // materials flagged for SD extraction, go under the shared material root; anything else
        // gets a relative 'MaterialCenter/...' path.
        String dir = null;
        if (!TextUtils.isEmpty(contentDir)) {
            dir = contentDir;
        } else if (isOnline() || Category.isInnerMaterialNeedUncompressedToSD(getCategoryId())) {
            // The root is looked up once and cached in a static field, so it stays fixed for all
            // entities afterwards; an empty result is looked up again on the next call.
            if (TextUtils.isEmpty(sMaterialPath)) {
                sMaterialPath = MaterialCenterHelper.getMaterialDir(BaseApplication.getApplication());
            }
            dir = sMaterialPath + getRelativeFilePath();
        } else {
            // 内置素材使用带前缀的相对路径
            dir = "MaterialCenter" + File.separator + getRelativeFilePath();
        }
        return dir;
    }

    /**
     * The result is only well formed when the content dir ends with a separator, as derived paths
     * do; an explicit dir set without one would yield, e.g., '/x/ythumbnail'.
     */
    public String getThumbnailPath() {
        return getContentDir() + DEFAULT_THUMBNAIL_NAME;
    }

    /**
     * A material counts as new only while it is online, fully downloaded and not yet marked as
     * used through hasUsed().
     */
    public boolean isNew(){
        return isOnline() && getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED && !hasUsed();
    }

    public boolean isMaterialCenterNew(){
        return isMaterialCenterNew == null ? false : isMaterialCenterNew;
    }

    public void setMaterialCenterNew(boolean newOne){
        this.isMaterialCenterNew = newOne;
    }

    public ModuleCallback getModuleDownloadListener() {
        return moduleDownloadListener;
    }

    public void setModuleDownloadListener(ModuleCallback moduleDownloadListener) {
        this.moduleDownloadListener = moduleDownloadListener;
    }

    public long getSubModuleId() {
        return subModuleId;
    }

    public void setSubModuleId(long subModuleId) {
        this.subModuleId = subModuleId;
    }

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
        return specialTopicId == null ? 0 : specialTopicId;
    }

    public void setSpecialTopicId(long specialTopicId) {
        this.specialTopicId = specialTopicId;
    }

    public boolean isOnline() {
        return isOnline == null ? false : isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public int getMinVersion() {
        return minVersion == null ? 0 : minVersion;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    /**
     * A stored 0 (the column default) or null means there is no upper bound, so each of them reads
     * as Integer.MAX_VALUE.
     */
    public int getMaxVersion() {
        return maxVersion == null || maxVersion <= 0 ? Integer.MAX_VALUE : maxVersion;
    }

    public void setMaxVersion(int maxVersion) {
        this.maxVersion = maxVersion;
    }

    /**
     * Tests a bit against the feature mask: with mask 0x14, FEATURE_NEED_SUPPORT_GL_MAX_EXT (0x10)
     * gives true and FEATURE_AR_SEGMENT (0x1) gives false; FEATURE_NONE always yields false.
     */
    public boolean hasFeature(int featureId) {
        return (getMaterialFeature() & featureId) != 0;
    }

    public int getMaterialFeature() {
        return materialFeature == null ? 0 : materialFeature;
    }

    public void setMaterialFeature(int materialFeature) {
        this.materialFeature = materialFeature;
    }

    public int getMaterialType() {
        return materialType == null ? 0 : materialType;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public int getOnlinePackageVersion() {
        return onlinePackageVersion == null ? 0 : onlinePackageVersion;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    /**
     * A null value reads as 0 even though the return type is a boxed Integer; getSingleRecommend
     * below works the same way.
     */
    public Integer getMaterialSort() {
        return materialSort == null ? 0 : materialSort;
    }

    public void setMaterialSort(Integer materialSort) {
        this.materialSort = materialSort;
    }

    public Integer getSingleRecommend() {
        return singleRecommend == null ? 0 : singleRecommend;
    }

    public void setSingleRecommend(Integer singleRecommend) {
        this.singleRecommend = singleRecommend;
    }

    /**
     * Copies downloaded time, status and progress from another instance with the same material id
     * and reports whether the ids matched; the argument must be non-null, and all other fields
     * stay untouched.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean updateDownloadEntity(MaterialEntity entity) {
        if (this == entity) return true;
        if (getMaterialId() == entity.getMaterialId()) {
            setDownloadedTime(entity.getDownloadedTime());
            setDownloadStatus(entity.getDownloadStatus());
            setDownloadProgress(entity.getDownloadProgress());
            return true;
        }
        return false;
    }

    public long getStartTime() {
        return startTime == null ? 0 : startTime;
    }

    public long getEndTime() {
        return endTime == null ? 0 : endTime;
    }

    /**
     * Makes a shallow copy through Object.clone(): strings, boxed values and the listener
     * reference are shared with the original. It returns null only if cloning is refused.
     */
    @Override public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * The base entity has no extra fields, so both initialization checks report success.
     */
    public boolean initExtraFieldsIfNeed() {
        return true;
    }

    public boolean isFullyInitialized() {
        return true;
    }

    /**
     * Identity rests on the material id alone; objects that are not MaterialEntity never match,
     * and two entities with null ids both read 0 and compare equal.
     */
    @Override public boolean equals(Object other) {
        return other instanceof MaterialEntity && ((MaterialEntity)other).getMaterialId() == getMaterialId();
    }

    /**
     * The narrowing cast keeps the low 32 bits; equal ids still give equal hashes, as equals
     * requires.
     */
    @Override public int hashCode() {
        return (int)getMaterialId(); // 以素材编号作为 hashcode
    }

    /**
     * Runs after JSON filling. When the JSON gave no generic name, the current locale picks the
     * simplified Chinese, traditional Chinese or English name, and any other locale falls back to
     * English.
     */
    @Override
    public void onDataFillFinished() {
        if (TextUtils.isEmpty(materialName)) {
            Locale language = LocaleHelper.getLocale();
            if (Locale.SIMPLIFIED_CHINESE.equals(language)) {
                materialName = materialNameZH;
            } else if (Locale.TRADITIONAL_CHINESE.equals(language)) {
                materialName = materialNameTW;
            } else {
                materialName = materialNameEN;
            }
        }

        // A material that is not online gets download status DOWNLOADED and progress 100, whatever
        // the filled data said.
        if (!isOnline()) {
            setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED);
            setDownloadProgress(100);
        }
    }

    /**
     * Returns null when the JSON lacks a positive material_id; otherwise it returns the statements
     * from buildSqlFromJson as an array, which may be empty. The callback supplies values for
     * columns the JSON does not carry or that need conversion, and returning null defers to
     * buildSqlFromJson.
     */
    public static String[] getMaterialSql(final Class<? extends MaterialEntity> cls, final boolean isOnline,
            final long topicId,
            final long categoryId,
            final long subCategoryId,
            final int defaultOrder,
            final JSONObject json,
            final int tag) {
        if (json.optLong("material_id") <= 0) {
            return null;
        }
        List<String> list = MaterialCenterDatabase.getInstance()
                .buildSqlFromJson(json, cls, new ColumnValueCallback() {
                    @Override public String getColumnValue(String columnName, String attrName, JSONObject object, String material_tag) {
                        switch (columnName) {
                            case COLUMN_CATEGORY_ID:
                                return categoryId + "";
                            case COLUMN_SUB_CATEGORY_ID:
                                return subCategoryId + "";
                            case COLUMN_TOPIC_ID:
                                // A non-positive topic id defers to buildSqlFromJson, e.g. topicId
                                // 0 yields null while 12 yields '12'.
                                return topicId > 0 ? topicId +"" : null;
                            case COLUMN_DEFAULT_ORDER:
                                return defaultOrder + "";
                            case COLUMN_IS_ONLINE:
                                return isOnline ? "1" : "0";
                            case COLUMN_TOPIC_SCHEME:
                                // For the scheme column the raw JSON value arrives as
                                // material_tag; a missing value is stored as an empty string.
                                return TextUtils.isEmpty(material_tag) ? "" : material_tag;
                            case COLUMN_MATERIAL_TAG:
                                // Only filter materials with a non-negative caller tag override
                                // the JSON type, e.g. category FILTER with tag 2 stores '2'; in
                                // every other case break leads to the final return of null.
                                if (categoryId == Category.FILTER.getCategoryId() && tag >= 0) {
                                    return tag + "";
                                }
                                break;
                            case COLUMN_MATERIAL_RGB:
                                // Colour strings are parsed with Color.parseColor, e.g. '#FF0000'
                                // becomes -65536 (0xFFFF0000 read as a signed int); empty or
                                // unparsable text stores 0.
                                int color = 0;
                                if (!TextUtils.isEmpty(material_tag)) {
                                    try {
                                        color = Color.parseColor(material_tag);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                return color + "";
                            case COLUMN_STATUS:
                                // Status is set to 0 for every row built from JSON.
                                return "0";
                        }
                        return null;
                    }
                });
        // When there is more than one statement, ' AND IS_ONLINE=1' is appended to the last one,
        // narrowing its trailing condition to rows stored as online; a single statement is left as
        // it is.
        if (isOnline && list.size() > 1) {
            int index = list.size() - 1;
            String value = list.get(index);
            list.set(index, value + " AND " + COLUMN_IS_ONLINE + "=1");
        }
        return list.size() > 0 ? list.toArray(new String[list.size()]) : new String[0];
    }
}
