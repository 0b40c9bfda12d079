/*
 * Describes a camera filter material. It works out a filter index from the material ID and reads
 * its filter configuration, then exposes the alpha, blur and vignette settings of the first parsed
 * config. Built-in materials read that configuration from bundled assets, while online and wild
 * materials read it from their content directory. initExtraFieldsIfNeed calls
 * initFilterParamsIfNeed, which parses only while mtOnlineConfigList is null and then copies
 * vignette and inner-count values out through updateFilterFieldsByFilterParams. The getters read
 * the EffectDict selected by mCurrentInnerFilterIndex, and instances sort by weight.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.meitupic.annotation.ColumnInfo;
import com.renvozo.meitupic.annotation.MaterialType;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.utils.StreamUtil;
import com.renvozo.realtimefilter.parse.EffectDict;
import com.renvozo.realtimefilter.parse.FilterConfigParser;
import com.renvozo.realtimefilter.parse.FilterOnlineConfig;
import com.renvozo.realtimefilter.parse.VignetteConfig;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 滤镜素材实体
 * filterIndex字段表示 该实体为 原图(0) 还是 滤镜(!0)。
 */
@MaterialType(version = 28, tableName = "CAMERA_FILTER", tableAlias = "CF")
@Keep
public class CameraFilter extends MaterialEntity implements Serializable, Comparable<CameraFilter> {
    private static final String TAG = "CameraFilter";

    public static final String FILTER_CONFIG_NAME = "filterConfig.plist"; // 素材解析的文件
    public static final String INNER_CONFIG = "2002.config"; // 内置滤镜中 解析得到的字段

    private static final int DEFAULT_BG_COLOR = 0xFF999999; // 默认的底框颜色
    public static final int INT_VALUE_NOT_INITIALIZED = -1; // 用于 未初始化过的 int 值

    /**
     * 滤镜 素材 索引
     */
    public static final long ORIGIN_FILTER_MATERIAL_ID = 2002100000L; // 原图 的素材ID
    /**
     * Stays -1 until initFilterParamsIfNeed derives it from the material ID; 0 marks the original
     * image.
     */
    public int filterIndex = INT_VALUE_NOT_INITIALIZED; // 滤镜 的索引值
    public static final int FILTER_ORIGINAL = 0; // 原图 的索引值
    @ColumnInfo(columnName = "MATERIAL_ID", jsonKey = "material_id", primaryKey = true)
    public Long materialIdField;

    public static final long DEFAULT_AR_ADAPT_FILTER_MATERIAL_ID = 2002100723;
    public static final long DEFAULT_AR_ADAPT_FILTER_SUBCATEGORY_ID = 2002100L;

    public static final int DEFAULT_ALPHA = 70; // 默认强度 值
    public static final int DEFAULT_WEIGHT = 20;
    public Integer weight = DEFAULT_WEIGHT; // 滤镜 排序权重
    public int displayColor = 0;
    private transient boolean mIsFullyInitialized;
    /**
     * 表示 设定集 中 具体效果数目
     */
    public int maxInnerFilterCount = DEFAULT_INNER_FILTER_MAX_COUNT;
    private int mCurrentInnerFilterIndex = 0; // 表示设定集 中用户当前使用的是效果中的哪一个
    public static final int DEFAULT_INNER_FILTER_MAX_COUNT = 1; // 表示设定集 中具体效果数目 缺省值
    /**
     * 滤镜 渐晕 gl参数
     */
    public static final int DEFAULT_DARK_TYPE = 13;
    public static final float DEFAULT_DARK_TYPE_ALPHA = 1.0f;
    public static final boolean DEFAULT_DARK_AFTER = false;

    /**
     * 滤镜 渐晕 是否 永设 强制开启渐晕
     */
    public static final int DEFAULT_FORCE_OPEN_DARK = 0;
    public static final int DARK_TYPE_BUILTIN = -1;
    public static final int DARK_TYPE_FOLLOW_SWITCH = 0;
    public static final int DARK_TYPE_ALWAYS_DO = 1;
    /**
     * 滤镜 渐晕 类型
     */
    public int darkType = DEFAULT_DARK_TYPE;
    /**
     * 滤镜 渐晕 强度
     */
    public float darkTypeAlpha = DEFAULT_DARK_TYPE_ALPHA;
    /**
     * 滤镜渐晕 位置
     */
    public boolean darkAfter = DEFAULT_DARK_AFTER;

    /**
     * 滤镜 磨皮 是否 永设 保持磨皮
     */
    public static final int DEFAULT_FORCE_OPEN_BLUR = 0;
    public static final int BLUR_TYPE_BUILTIN = -1;
    public static final int BLUR_TYPE_FOLLOW_SWITCH = 0;
    public static final int BLUR_TYPE_ALWAYS_DO = 1;

    // filter 属性标记
    public static final String COLUMN_ATTRIBUTE = "ATTRIBUTE";
    public static final int ATTRIBUTE_ALL = 0; // 在所有地方均可使用的素材
    public static final int ATTRIBUTE_TOOL_CAMERA_ONLY = 1; // 只在工具页相机使用的素材
    public static final int ATTRIBUTE_COMMUNITY_CAMERA_ONLY = 2; // 只在社区相机使用滤镜
    @ColumnInfo(columnName = COLUMN_ATTRIBUTE, jsonKey = "attribute")
    private Integer attribute; // 滤镜 工具相机可以使用 还是 社区相机 可以使用

    /**
     * A null value tells initFilterParamsIfNeed to parse the config. Because the field is
     * transient, a deserialized instance starts with null and parses again.
     */
    public transient List<FilterOnlineConfig> mtOnlineConfigList = null;
    public transient FilterOnlineConfig mtOnlineConfig = null;

    /**
     * 野素材 按在线素材的方式解析配置文件
     */
    public boolean isWildMaterial = false;
    /**
     * Copies isWildMaterial's initial value, false, when the object is built; later changes to
     * isWildMaterial do not reach this field.
     */
    public boolean actAsWildMaterial = isWildMaterial;

    public int getFilterIndex() {
        return filterIndex;
    }

    /**
     * The boolean returned by initFilterParamsIfNeed is not checked. The result depends only on
     * this being the original filter, a non-online material, or an online one whose thumbnail file
     * exists.
     */
    @Override
    public boolean initExtraFieldsIfNeed() {
        try {
            initFilterParamsIfNeed();
            /*确保用于预览的缩略图是存在的*/
            if (filterIndex == FILTER_ORIGINAL || !isOnline() || FileUtils.isFileExist(getThumbnailPath())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isFullyInitialized() {
        return mIsFullyInitialized;
    }
    
    /**
     * Returns false for an online material that is not fully downloaded, or when config parsing
     * throws; otherwise it sets mIsFullyInitialized. The index and the config list are computed
     * only while unset, but the derived fields are recomputed on every call.
     */
    private boolean initFilterParamsIfNeed() {
        // 在线素材没下载好不用读取配置文件
        if (isOnline() && getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
            return false;
        }

        if (filterIndex == INT_VALUE_NOT_INITIALIZED) {
            int materialIdLength = String.valueOf(getMaterialId()).length();
            try {
                /**
                 * 取素材ID第7位之后的部分作为索引
                 */
                if (getMaterialId() == ORIGIN_FILTER_MATERIAL_ID) {
                    filterIndex = FILTER_ORIGINAL;
                } else {

                    // Example: ID 2002100723 has 10 digits, substring(7, 10) is "723", so
                    // filterIndex is 723. An ID of seven digits or fewer throws, and after logging
                    // filterIndex stays -1.
                    filterIndex = Integer.valueOf(String.valueOf(getMaterialId()).substring(7, materialIdLength));
                }

            } catch (Exception e) {
                Debug.logException(TAG, e);
                e.printStackTrace();
            }
        }

        if (mtOnlineConfigList == null) {
            String contentDir = null;
            String filterConfigName = null;

            /**
             * 解析内置素材
             */
            if (!isOnline() && !isWildMaterial && getSubCategoryId() != 2002105) {
                // 获取其配置文件
                InputStream is_2002_config = null;
                // Built-in branch (offline, not wild, subcategory other than 2002105): reads
                // INNER_CONFIG from the assets under the content dir only to get the attribute
                // value.
                try {
                    is_2002_config = BaseApplication.getApplication().getAssets().open(getContentDir() + INNER_CONFIG);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                String json_2002_config = null;
                try {
                    // Any exception while reading leaves the JSON string null, so the attribute
                    // step below is skipped.
                    byte[] data_2002_config = StreamUtil.readBytes(is_2002_config);
                    json_2002_config = new String(data_2002_config);
                    json_2002_config = json_2002_config.replaceAll("\r\n", "");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is_2002_config != null) {
                        try {
                            is_2002_config.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // transform it
                JSONObject jsonObject = null;
                try {
                    if (!TextUtils.isEmpty(json_2002_config)) {
                        jsonObject = new JSONObject(json_2002_config);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonObject != null) {
                    // optInt gives 0 for a missing key, which is ATTRIBUTE_ALL.
                    int attrValue = jsonObject.optInt("attribute");
                    setAttribute(attrValue);
                }

                // For assets, the content directory passed to the parser has its final character
                // dropped, while the plist path keeps the full prefix, as in the INNER_CONFIG path
                // above.
                contentDir = getContentDir().substring(0, getContentDir().length() - 1);
                filterConfigName = getContentDir() + FILTER_CONFIG_NAME;
            } else {
                // 在线素材 或 野素材
                contentDir = getContentDir();
                filterConfigName = getContentDir() + FILTER_CONFIG_NAME;
            }

            /**
             * 解析 滤镜 配置文件
             */
            try {
                // An exception here, including get(0) on an empty list, returns false before
                // mIsFullyInitialized is set.
                mtOnlineConfigList = FilterConfigParser.parse(filterConfigName, BaseApplication.getApplication().getAssets(), contentDir);
                mtOnlineConfig = mtOnlineConfigList.get(0);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        // Runs on every call, even when the config was parsed on an earlier call.
        updateFilterFieldsByFilterParams();

        mIsFullyInitialized = true;
        return true;
    }
    
    private void updateFilterFieldsByFilterParams() {

        // 根据解析得到的配置 更新 滤镜相关参数
        if (mtOnlineConfigList != null) {
            try {
                maxInnerFilterCount = mtOnlineConfigList.get(0).getEffectDicts().size();
                String codeDarkType = mtOnlineConfigList.get(0).getVignetteConfig().getDarkTypeCode();
                if (codeDarkType != null) {
                    // Takes the two characters that end four before the end of the code. Example:
                    // "AB1234xy" (length 8) gives substring(2, 4) = "12", so darkType is 12. A
                    // code shorter than six characters throws, and the catch below leaves the
                    // later fields unchanged.
                    darkType = Integer.parseInt(codeDarkType.substring(codeDarkType.length() - 6, codeDarkType.length() - 4));
                }
                darkTypeAlpha = mtOnlineConfigList.get(0).getVignetteConfig().getDarkTypeAlpha();
                darkAfter = mtOnlineConfigList.get(0).getVignetteConfig().getDarkAfterFlag() == 1;
            /*修改滤镜默认的alpha值*/
                if (!everChanged) {
                    filterDefaultAlpha = getFilterAlpha();
                }


            } catch (Exception e) {
                // A failure partway through keeps the fields already assigned and leaves the rest
                // at their previous values.
                e.printStackTrace();
            }
        }
    }


    /**
     * 根据 滤镜 强度值 数据，修改相应的 滤镜强度
     */
    public void setFilterAlphaByUser(int filterAlpha) {
        // 解析到的在线滤镜
        if (mtOnlineConfigList != null) {
            // Any call made after parsing sets everChanged, which stops later refreshes from
            // overwriting filterDefaultAlpha.
            if (!everChanged) {
                everChanged = true;
            }
            if (mtOnlineConfig != null) {
                List<EffectDict> effectDicts = mtOnlineConfig.getEffectDicts();
                if (effectDicts != null) {
                    for (EffectDict effectDict : effectDicts) {
                        // Converts a percentage to a fraction (70 becomes 0.7) and applies it to
                        // every dict in the set, not only the current one.
                        effectDict.setAlpha(filterAlpha / 100f);
                    }
                }
            }
        }

    }

    /**
     * Remains 0 until updateFilterFieldsByFilterParams sets it from the parsed config.
     */
    public int filterDefaultAlpha;
    /*素材默认alpha值跟现在当前是否相同*/
    public boolean isFilterAlphaDifferentFromDefault() {
        return filterDefaultAlpha != getFilterAlpha();
    }

    public boolean everChanged = false; // 是否更改过

    /**
     * 滤镜设定集解析，取出当前所用那个
     *
     * @return
     */
    private EffectDict getCurrentEffectDict() {
        // Returns null when there is no config, no dict list, or an empty list. With several dicts
        // it takes the index modulo the list size; for example, index 5 over 3 dicts gives dict 2.
        EffectDict current = null;
        if (mtOnlineConfig != null) {
            if (mtOnlineConfig.getEffectDicts() != null) {
                List<EffectDict> effectDicts = this.mtOnlineConfig.getEffectDicts();
                if (effectDicts.size() == 1) {
                    current = effectDicts.get(0);
                } else if (effectDicts.size() > 1) {
                    // 索引会一直递增，按设定集大小取模
                    current = effectDicts.get(mCurrentInnerFilterIndex % effectDicts.size());
                }
            }
        }
        return current;
    }


    /**
     * 读取当前 alpha 返回给调用函数
     *
     * @return
     */
    public int getFilterAlpha() {
        final EffectDict current = getCurrentEffectDict();
        // The cast truncates, so alpha 0.7 gives 70. Without a dict, the result is DEFAULT_ALPHA
        // (70).
        return current != null ? (int) (current.getAlpha() * 100) : DEFAULT_ALPHA;
    }

    public int getFilterBlurSwitchType(boolean isTopLayer) {
        final EffectDict current = getCurrentEffectDict();
        // isTopLayer selects the always-do value and otherwise the follow-switch value; the result
        // is 0 when there is no dict.
        return current != null ? (isTopLayer ? current.getBlurAlwaysDo() : current.getBlurFollowSwitch()) : DEFAULT_FORCE_OPEN_BLUR;
    }

    public int getFilterDarkSwitchType(boolean isTopLayer) {
        final VignetteConfig current = this.mtOnlineConfig != null ? this.mtOnlineConfig.getVignetteConfig() : null;
        // Same selection as the blur getter, but taken from the vignette config of the first
        // parsed entry; the result is 0 when there is none.
        return current != null ? (isTopLayer ? current.getAlwaysDoType() : current.getFollowSwitchType()) : DEFAULT_FORCE_OPEN_DARK;
    }

    /**
     * 设定集合中，filter 已被使用完毕，继续使用可刷新获取第一个并获得当前实际值
     *
     * @return 当前使用到 了设定集中的哪一个
     */
    public int getCurrentInnerFilterIndex(boolean increment) {
        // Returns a 1-based position. Example with maxInnerFilterCount 3 and stored index 2:
        // incrementing makes it 3, and (3+3)%3+1 = 1, so it wraps to the first effect. With at
        // most one effect, increment leaves the stored index unchanged and the result is 1.
        int currentIndex = 1; // 从开始使用到 range:(1,maxRange)
        if (increment) {
            if (maxInnerFilterCount > 1) {
                currentIndex = (++mCurrentInnerFilterIndex + maxInnerFilterCount) % maxInnerFilterCount + 1;
            }
        } else {
            currentIndex = (mCurrentInnerFilterIndex + maxInnerFilterCount) % maxInnerFilterCount + 1;
        }
        return currentIndex;
    }


    /**
     * 获取 排序权重
     */
    public Integer getWeight() {
        return weight;
    }

    /**
     * 按权重排序，权重相同时视为相等。
     */
    @Override
    public int compareTo(CameraFilter o) {
        // Ascending order: lower weight sorts first, and weight defaults to 20.
        int res = getWeight().compareTo(o.getWeight());

        if(res == 0){
            // Equal weights give 0, so a stable sort keeps ties in their existing order.
            return 0;
        }
        return res;
    }

    public int getAttribute() {
        // An attribute that was never set reads as ATTRIBUTE_ALL.
        return attribute != null ? attribute : 0;
    }

    public void setAttribute(int attribute) {
        this.attribute = attribute;
    }

}
