/*
 * Describes one filter sub-category row and carries the beauty intensity its filters use. The
 * intensity starts at a value chosen by sub-category id. A suggestion can replace it once, or
 * again when forced. setBeautyIntensityOnSuggestion and reprocessMaterialData (for filter
 * requests) both push it onto each FilterEntity. Three built-in sub-category ids are recognised
 * and mapped to a local thumbnail. Reprocessing the fresh category can prepend a cached "original
 * image" filter ahead of the others.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import android.support.annotation.Keep;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.annotation.ColumnInfo;
import com.renvozo.meitupic.annotation.MaterialType;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.resource.R;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@MaterialType(id = 25, tableName = "FILTER_CATEGORY", alias = "FC")
@Keep
public class SubCategoryFilter extends SubCategoryEntity {
    public static final String COLUMN_SUB_CATEGORY_ID = "SUB_CATEGORY_ID";
    public static final String COLUMN_DETAIL_IMAGE_URL = "DETAIL_IMAGE_URL";
    public static final String COLUMN_FILTER_TYPE = "FILTER_TYPE";
    public static final String COLUMN_FILTER_MAX_ID = "FILTER_MAX_ID";
    public static final String COLUMN_FILTER_CLASSIFY = "FILTER_CLASSIFY";
    public static final int DEFAULT_BEAUTY_INTENSITY = 35; // 默认的美化参数值

    public static final long FILTER_CATEGORY_ID__LOMO = 1010202L; // 滤镜分类
    public static final long FILTER_CATEGORY_ID__ART = 1010203L; // 滤镜分类
    public static final long FILTER_CATEGORY_ID__FRESH = 1010201L; // 滤镜分类
    public static final long FILTER_CATEGORY_ID_FIRST = FILTER_CATEGORY_ID__FRESH;

    public static final int BEAUTY_INTENSITY_FOR_SKIN_CARE = 50; // 护肤效果的美化参数值

    /**
     * Category and sub-category ids form a two-column primary key; categoryId is public while the
     * sub-category id is private.
     */
    @ColumnInfo(columnName = "CATEGORY_ID", alias = "category_id", primaryKey = true)
    public Long categoryId;

    @ColumnInfo(columnName = COLUMN_SUB_CATEGORY_ID, alias = "sub_category_id", primaryKey = true)
    private Long subCategoryIdValue;

    @ColumnInfo(columnName = COLUMN_DETAIL_IMAGE_URL, alias = "inner_pic")
    private String detailImageUrl;

    @ColumnInfo(version = 40, columnName = COLUMN_FILTER_CLASSIFY, alias = "classify", defaultValue = "0")
    private Integer classify;

    /**
     * The column default is 1, but getType reads a null field as 0.
     */
    @ColumnInfo(columnName = COLUMN_FILTER_TYPE, alias = "type", defaultValue = "1")
    private Integer type;

    @ColumnInfo(columnName = COLUMN_FILTER_MAX_ID, alias = "max_id")
    private Long maxId;

    /**
     * All three built-in ids map to the same drawable; any other id gives -1 from
     * getOriginalThumbResId.
     */
    private static HashMap<Long, Integer> sLocalFilterCategoriesOriginalThumb = new HashMap<>();
    static {
        sLocalFilterCategoriesOriginalThumb.put(FILTER_CATEGORY_ID__FRESH, R.drawable.retouch_filter_category_fresh);
        sLocalFilterCategoriesOriginalThumb.put(FILTER_CATEGORY_ID__LOMO, R.drawable.retouch_filter_category_fresh);
        sLocalFilterCategoriesOriginalThumb.put(FILTER_CATEGORY_ID__ART, R.drawable.retouch_filter_category_fresh);
    }

    /**
     * Written by setSubCategoryId and setBeautyIntensityOnSuggestion and read in
     * reprocessMaterialData to seed each filter.
     */
    public AtomicInteger beautyIntensity = new AtomicInteger(DEFAULT_BEAUTY_INTENSITY); // 当前的美化强度参数值
    /**
     * Latches after the first applied suggestion, so later suggestions are ignored unless
     * ignorePrevious is set.
     */
    private boolean mSuggestedBeautyIntensitySet = false;
    private FilterEntity originalFilter;// 一种“无滤镜”效果，作为分类下的第一个素材存在

    @Override
    public void setSubCategoryId(long subCategoryId) {
        super.setSubCategoryId(subCategoryId);

        // The fresh category starts at 50 and every other id at 35. This overwrites any earlier
        // intensity, including a suggested one, while the suggestion latch stays set.
        if (subCategoryId == SubCategoryFilter.FILTER_CATEGORY_ID__FRESH) {
            beautyIntensity.set(BEAUTY_INTENSITY_FOR_SKIN_CARE);
        } else {
            beautyIntensity.set(DEFAULT_BEAUTY_INTENSITY);
        }

    }

    public static boolean isBuiltInSubCategoryFilter(long subCategoryID) {
        return subCategoryID == FILTER_CATEGORY_ID__FRESH || subCategoryID == FILTER_CATEGORY_ID__LOMO || subCategoryID == FILTER_CATEGORY_ID__ART;
    }

    /**
     * 设置自动美颜的强度
     *
     * @param suggestedBeautyIntensity 建议的美化强度
     * @param ignorePrevious           是否强制忽略上一次的设置
     */
    public void setBeautyIntensityOnSuggestion(int suggestedBeautyIntensity, boolean ignorePrevious) {
        // Example: a first call with 60 applies 60. A second call with 70 and ignorePrevious false
        // changes nothing, while with ignorePrevious true it applies 70. The latch is set even
        // when there are no materials.
        if (!mSuggestedBeautyIntensitySet || ignorePrevious) {
            beautyIntensity.set(suggestedBeautyIntensity);
            List<MaterialEntity> materialEntities = getMaterials();
            if (materialEntities != null) {
                for (MaterialEntity materialEntity : materialEntities) {
                    if (materialEntity instanceof FilterEntity) {
                        FilterEntity filterEntity = (FilterEntity) materialEntity;
                        // Both the adjustable value and the passive-beauty suggestion get the same
                        // number; materials that are not FilterEntity are skipped.
                        filterEntity.setUserAdjustableBeautyIntensity(suggestedBeautyIntensity);
                        filterEntity.setSuggestedBeautyIntensityForPassiveBeauty(suggestedBeautyIntensity);
                    }
                }
            }
            mSuggestedBeautyIntensitySet = true;
        }
    }

    public static int getOriginalThumbResId(long subCategoryId) {
        Integer image = sLocalFilterCategoriesOriginalThumb.get(subCategoryId);
        // Unknown ids return -1 instead of a resource id.
        return image != null ? image : -1;
    }

    @Override
    public void reprocessMaterialData(int materialRequestFlags) {
        super.reprocessMaterialData(materialRequestFlags);
        // Only request flag 64 triggers the work below; other flags leave the list as the
        // superclass produced it.
        boolean isFilterRequest =  (materialRequestFlags == 64);
        if (isFilterRequest && getMaterials().size() > 0) {
            // Every material is cast to FilterEntity, so this path expects a list holding only
            // filters.
            for (MaterialEntity item : getMaterials()) {
                ((FilterEntity) item).setUserAdjustableBeautyIntensity(beautyIntensity.intValue());// 为各素材设置默认的美化参数值
            }
            // The intensity loop runs before the prepend, so the original filter does not receive
            // the intensity here.
            FilterEntity filterEntity = (FilterEntity) getMaterials().get(0);
            // The original filter is added only for the fresh sub-category, and only when the
            // current first filter has a non-zero filterIndex.
            if (filterEntity.filterIndex != 0 && filterEntity.getSubCategoryId() == SubCategoryFilter.FILTER_CATEGORY_ID__FRESH) {//filterIndex为0表示原图
                // Built lazily on the first call that needs it, then reused, so later calls
                // prepend the same object.
                if (originalFilter == null) {
                    originalFilter = FilterEntity.generateOriginalFilterOfSubCategory(filterEntity.getSubCategoryId(), BaseApplication.getApplication().getString(R.string.feedback_original_image));
                    originalFilter.setPreviewUrl(getPreviewUrl());
                    originalFilter.setMaterialType(MaterialEntity.TYPE_INLINE);
                }
                getMaterials().add(0, originalFilter);
            }
        }
    }

    public String getDetailImageUrl() {
        return detailImageUrl;
    }

    public void setDetailImageUrl(String detailImageUrl) {
        this.detailImageUrl = detailImageUrl;
    }

    /**
     * This and the other nullable getters below read a null column value as 0.
     */
    public int getType() {
        return type != null ? type : 0;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getMaxId() {
        return maxId != null ? maxId : 0;
    }

    public void setMaxId(long maxId) {
        this.maxId = maxId;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public int getClassify() {
        return classify != null ? classify : 0;
    }

}
