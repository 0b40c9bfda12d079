/*
 * Holds one filter material and the settings read from its files. The filter's plist config is
 * parsed into a list of FilterOnlineConfig entries, and its first entry supplies the inner filter
 * count, vignette values, default alpha and starting beauty intensity. A separate extra-info plist
 * supplies the weight and thumbnail path, and the weight drives sorting through compareTo. Each
 * call to initExtraFieldsIfNeed does at most one of these two loads, so the entity reports fully
 * initialized only after both have run. Inner filter selection is random on first use and cycles
 * after that.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.text.TextUtils;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.parse.MtePlistParser;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.bridge.FilterClassificationBridge;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.module.ModuleManager;
import com.renvozo.realtimefilter.parse.EffectDict;
import com.renvozo.realtimefilter.parse.FilterConfigParser;
import com.renvozo.realtimefilter.parse.FilterOnlineConfig;
import com.renvozo.realtimefilter.parse.VignetteConfig;

import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class FilterEntity extends MaterialEntity implements Cloneable, Comparable<FilterEntity> {
	private static final String TAG = "FilterEntity";

	public static final int FILTER_ORIGINAL = 0;

	public static final String FILTER_CONFIG_NAME = "filterConfig.plist";

	public static final String FILTER_EXTRA_INFO_FILE_NAME = "filterInfo.plist";

	public static final int INT_VALUE_NOT_INITIALIZED = -1;

	public static final long DEFAULT_SUBCATEGORY_ID_FOR_LITE_VERSION = 1010201L;
	public static final long DEFAULT_MATERIAL_ID_FOR_LITE_VERSION = 1010201477L;

	/**
	 * 是否操作此滤镜图时观察与此滤镜相关的模糊参数
	 */
	public static final int BLUR_DO_FOLLOW_SWITCH = 0;
	public static final int BLUR_ALWAYS_DO = 1;
	public static final int DEFAULT_BLUR_SWITCH = BLUR_DO_FOLLOW_SWITCH;

	/**
	 * 是否操作此滤镜图时观察与此滤镜相关的暗角参数
	 */
	public static final int VIGNETTE_DO_FOLLOW_SWITCH = 0;
	public static final int VIGNETTE_ALWAYS_DO = 1;
	
	public static final int DEFAULT_VIGNETTE_SWITCH = VIGNETTE_DO_FOLLOW_SWITCH;

	public static final int DEFAULT_WEIGHT = 20;

	public static final int DEFAULT_ALPHA = 70;

	public static final String KEY_PRIORITY = "priority";

	public static final String KEY_THUMBNAIL_FILE_NAME = "image";

	public static final int DEFAULT_VIGNETTE_TYPE = 13;

	public static final float DEFAULT_VIGNETTE_ALPHA = 1.0f;

	public static final int DEFAULT_BEAUTY_ALPHA = 30;

	public static final String DEFAULT_THUMB_NAME = "thumbnail";

	public int vignetteType = DEFAULT_VIGNETTE_TYPE;

	public float vignetteAlpha = DEFAULT_VIGNETTE_ALPHA;

	public boolean doVignetteAfter = DEFAULT_DO_VIGNETTE_AFTER;

	public int filterDefaultAlpha = DEFAULT_ALPHA;

	public static final boolean DEFAULT_DO_VIGNETTE_AFTER = false;

	/**
	 * 0 marks the original (unfiltered) entry, as set by generateOriginalFilterOfSubCategory; -1
	 * means not yet assigned.
	 */
	public int filterIndex = INT_VALUE_NOT_INITIALIZED;

	/**
	 * Sort key used by compareTo; stays -1 until the extra-info plist is read, which also makes
	 * isFullyInitialized false.
	 */
	public Integer weight = INT_VALUE_NOT_INITIALIZED;

	public String thumbFilePath;


	public int maxInnerFilterCount = 1;
	public static final int DEFAULT_INNER_FILTER_COUNT = 1;

	/**
	 * Null means the config plist has not been parsed yet; initFilterParamsIfNeed uses this to
	 * choose between parsing the config and reading the extra info.
	 */
	public transient List<FilterOnlineConfig> mtOnlineConfigList = null;

	/**
	 * Always the first entry of mtOnlineConfigList; the alpha, effect dict and vignette switch
	 * lookups read only this entry.
	 */
	public transient FilterOnlineConfig mtOnlineConfig = null;

	public boolean paramAdjustedByUser = false;
	/**
	 * 当前内嵌滤镜的index
	 */
	private int currentInnerFilterIndex = 0;
	/**
	 * 是否是第一次调用某一个groupfilter
	 */
	private transient boolean mFirstApplied = true;

	/**
	 * Starts at 35 (DEFAULT_BEAUTY_ALPHA + 5) and is overwritten when the config is parsed.
	 */
	private AtomicInteger userAdjustableBeautyIntensity = new AtomicInteger(DEFAULT_BEAUTY_ALPHA + 5);


	private int actuallyUsedBeautyIntensity = INT_VALUE_NOT_INITIALIZED;

	/**
	 * Stays -1 until a caller sets it; values of 0 or more replace the default beauty intensity
	 * during config parsing.
	 */
	private int mSuggestedBeautyIntensityForPassiveBeauty = INT_VALUE_NOT_INITIALIZED;

	/**
	 * 是否包含多个内嵌滤镜
	 */
	public boolean hasMultipleInnerFilter() {
		return maxInnerFilterCount > 1;
	}


	/**
	 * 专用于构造滤镜分类列表中原图
	 */
	public static FilterEntity generateOriginalFilterOfSubCategory(final long subCategoryId, final String materialName) {
		// The original entry always has filterIndex 0 and counts as used. A built-in subcategory
		// gives an offline entry, while any other subcategory is marked online and already
		// downloaded, so it needs no download.
		final FilterEntity originalFilterEntity = new FilterEntity();
		originalFilterEntity.filterIndex = 0;
		originalFilterEntity.setMaterialId(generateOriginalFilterMaterialId(subCategoryId));
		originalFilterEntity.setCategoryId(Category.FILTER.getCategoryId());
		originalFilterEntity.setSubCategoryId(subCategoryId);
		originalFilterEntity.setMaterialName(materialName);
		originalFilterEntity.setHasUsed(true);
		originalFilterEntity.setTextBackgroundColor(Color.parseColor("#CCCCCC"));
		boolean inner = SubCategoryFilter.isBuiltInSubCategoryFilter(subCategoryId);
		originalFilterEntity.setOnline(!inner);
		if(!inner) {
			originalFilterEntity.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED);
		}
		return originalFilterEntity;
	}

	/**
	 * 获取一级id区域的原图
	 */
	public static long generateOriginalFilterMaterialId(final long subCategortId) {
		// Appends three zeros to the decimal id, for example 1010201 becomes 1010201000;
		// Long.valueOf throws NumberFormatException if the result exceeds the long range.
		return Long.valueOf(String.valueOf(subCategortId) + "000");
	}

	/**
	 * 根据滤镜参数更新滤镜内保存的信息，例如内嵌滤镜数、暗角参数、默认透明度等
	 */
	private FilterEntity updateFilterFieldsByFilterParams() {
		try {
			if (mtOnlineConfigList != null) {
				//风格组多合一滤镜,这里只取第一个风格描述信息
				maxInnerFilterCount = mtOnlineConfigList.get(0).getEffectDicts().size();
				String thumbFileName = mtOnlineConfigList.get(0).getVignetteConfig().getImageName();
				if (thumbFileName != null && thumbFileName.endsWith(".jpg")) {
					try {
						// Takes the two characters just before ".jpg", so "vignette13.jpg" gives
						// 13. A shorter name or non-digits throw, and the exception is logged
						// while vignetteType keeps its value.
						vignetteType = Integer.parseInt(thumbFileName.substring(thumbFileName.length() - 6, thumbFileName.length() - 4));
					} catch (Exception e) {
						Debug.logException(TAG,e);
					}
				}
				vignetteAlpha = mtOnlineConfigList.get(0).getVignetteConfig().getAlpha();
				doVignetteAfter = (mtOnlineConfigList.get(0).getVignetteConfig().getDoAfterFlag() == 1) ? true : false;
				// getFilterAlpha reads mtOnlineConfig, so that field must already be set;
				// otherwise this stores DEFAULT_ALPHA (70).
				filterDefaultAlpha = getFilterAlpha();
				int defaultBeautyIntensity = 0;
				if (FilterClassificationBridge.getImageClassification() == 5) {
					// Without a suggested value the fallback is DEFAULT_BEAUTY_ALPHA (30) when the
					// classification is 5, and otherwise a constant equal to 0.
					defaultBeautyIntensity = (mSuggestedBeautyIntensityForPassiveBeauty >= 0 ? mSuggestedBeautyIntensityForPassiveBeauty : DEFAULT_BEAUTY_ALPHA);
				} else {
					defaultBeautyIntensity = (mSuggestedBeautyIntensityForPassiveBeauty >= 0 ? mSuggestedBeautyIntensityForPassiveBeauty : DEFAULT_VIGNETTE_SWITCH);
				}
				userAdjustableBeautyIntensity.set(defaultBeautyIntensity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Debug.logException(TAG, e);
		}

		return this;
	}

	/**
	 * 从滤镜附加信息文件中读取权重和缩略图
	 */
	public static void updateFilterFieldsByFilterExtraInfo(FilterEntity filter, String filterExtraInfoFilePath) {
		if (filter == null || filterExtraInfoFilePath == null) {
			return;
		}

		MtePlistParser plistParser = new MtePlistParser();
		AssetManager assetManager = BaseApplication.getApplication().getAssets();
		try {
			// The plist's first element is taken as the dictionary. A non-numeric priority makes
			// Integer.valueOf throw before the thumbnail path is set, so both fields stay unset.
			MteDict dict = (MteDict) plistParser.parse(filterExtraInfoFilePath, assetManager).objectForIndex(0);
			String thumbnailFileName = (String) dict.objectForKey(KEY_THUMBNAIL_FILE_NAME);
			String priority = (String) dict.objectForKey(KEY_PRIORITY);

			if (!TextUtils.isEmpty(priority)) {
				filter.weight = Integer.valueOf(priority);
			} else {
				filter.weight = DEFAULT_WEIGHT;
			}

			if (thumbnailFileName == null) {
				thumbnailFileName = DEFAULT_THUMB_NAME;
			}
			// The content dir is joined with no separator, so it must already end with one.
			filter.thumbFilePath = filter.getContentDir() + thumbnailFileName;

		} catch (Exception e) {
			Debug.logException(TAG,e);
		}
	}

	/**
	 * 在需要时解析滤镜配置文件或滤镜附加信息
	 */
	private boolean initFilterParamsIfNeed() {
		// Built-in filters are always read; online ones only after their download has finished.
		if ((!isOnline() || getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED)) {
			if (mtOnlineConfigList == null) {
				try {
					String resFolderPath;
					String plistPath;
					if (isOnline()) {
						resFolderPath = getContentDir();
						plistPath = resFolderPath + FilterEntity.FILTER_CONFIG_NAME;
					} else {
						// For built-in filters the resource folder is the content dir minus its
						// last character, so "filter/1/" becomes "filter/1", while the plist path
						// keeps the full dir.
						resFolderPath = getContentDir().substring(0, getContentDir().length() - 1);
						plistPath = getContentDir() + FilterEntity.FILTER_CONFIG_NAME;
					}
					mtOnlineConfigList = FilterConfigParser.parse(plistPath, BaseApplication.getApplication().getAssets(), resFolderPath);
					// mtOnlineConfig has to be assigned before updateFilterFieldsByFilterParams,
					// because getFilterAlpha reads it there.
					mtOnlineConfig = mtOnlineConfigList.get(0);
					updateFilterFieldsByFilterParams();
				} catch (Exception e) {
					e.printStackTrace();
					Debug.logException(TAG,e);
					return false;
				}
				// This branch returns without reading the extra-info plist; weight and thumbnail
				// are filled in on a later call, once the list exists.
				return true;
			} else if (weight == INT_VALUE_NOT_INITIALIZED || TextUtils.isEmpty(thumbFilePath)) {
				//init filter relative info
				updateFilterFieldsByFilterExtraInfo(this, getContentDir() + FILTER_EXTRA_INFO_FILE_NAME);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean initExtraFieldsIfNeed() {
		try {
			initFilterParamsIfNeed();
			boolean isReady = ModuleManager.getInstance().isGroupReady(getMaterialFeature());
			// The result of initFilterParamsIfNeed does not affect the answer. The original entry
			// and built-in filters count as ready, and online ones need both an existing thumbnail
			// file and a ready module group.
			return filterIndex == FILTER_ORIGINAL || (!isOnline() || (com.renvozo.library.util.file.FileUtils.isFileExist(getThumbnailPath()) && isReady));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	public void setSuggestedBeautyIntensityForPassiveBeauty(int mSuggestedBeautyIntensityForPassiveBeauty) {
		this.mSuggestedBeautyIntensityForPassiveBeauty = mSuggestedBeautyIntensityForPassiveBeauty;
	}

	@Override
	public boolean isFullyInitialized() {
		// All three conditions must hold, which needs both branches of initFilterParamsIfNeed and
		// so at least two calls.
		return mtOnlineConfigList != null && weight != INT_VALUE_NOT_INITIALIZED && !TextUtils.isEmpty(thumbFilePath);
	}

	/**
	 * With no parsed config, or a config without a vignette section, this returns
	 * VIGNETTE_DO_FOLLOW_SWITCH.
	 */
	public int getFilterVignetteSwitchType(boolean yes) {
		VignetteConfig vignetteConfig = null;
		if (mtOnlineConfig != null) {
			vignetteConfig = mtOnlineConfig.getVignetteConfig();
		}
		if (vignetteConfig != null) {
			if (yes) {
				return vignetteConfig.getSwitchTypeIfYes();
			} else {
				return vignetteConfig.getSwitchTypeIfNo();
			}
		}
		return VIGNETTE_DO_FOLLOW_SWITCH;
	}

	/**
	 * An index outside the effect dict list gives a null dict, so the result falls back to
	 * BLUR_DO_FOLLOW_SWITCH.
	 */
	public int getFilterBlurSwitchType(boolean yes, int innerIndex) {
		EffectDict effectDict = getEffectDict(innerIndex);
		if (effectDict != null) {
			if (yes) {
				return effectDict.getBlurSwitchTypeIfYes();
			} else {
				return effectDict.getBlurSwitchTypeIfNo();
			}
		}
		return BLUR_DO_FOLLOW_SWITCH;
	}

	public boolean isFirstApply() {
		return mFirstApplied;
	}

	/**
	 * On the first advance a random start is chosen, and later advances cycle: with a count of 3,
	 * index 2 goes to 3 and wraps to 0. The first-use flag is cleared even when the index is not
	 * advanced.
	 */
	public int getCurrentInnerFilterIndex(final boolean isIncreaseSelfIndex) {
		if (isIncreaseSelfIndex) {
			if (maxInnerFilterCount > 1) {
				//模型总数大于1，处理内嵌风格
				if (mFirstApplied) {
					currentInnerFilterIndex = new Random().nextInt(maxInnerFilterCount);
					Debug.log(TAG, "generate random filter index: " + currentInnerFilterIndex);
				} else {
					currentInnerFilterIndex++;
					if (currentInnerFilterIndex >= maxInnerFilterCount) {
						currentInnerFilterIndex -= maxInnerFilterCount;
					}
				}
			} else {
				currentInnerFilterIndex = 0;
			}
		}
		mFirstApplied = false;
		return currentInnerFilterIndex;
	}

	public EffectDict getEffectDict(final int innerFilterIndex) {
		List<EffectDict> dicts = null;
		EffectDict dict = null;
		if (mtOnlineConfig != null && mtOnlineConfig.getEffectDicts() != null) {
			dicts = mtOnlineConfig.getEffectDicts();
			if (dicts != null) {
				try {
					// An out-of-range index throws here; the exception is printed and null is
					// returned.
					dict = dicts.get(innerFilterIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return dict;
	}

	private EffectDict getCurrentEffectDict() {
		List<EffectDict> dicts = null;
		EffectDict dict = null;
		if (mtOnlineConfig != null && mtOnlineConfig.getEffectDicts() != null) {
			dicts = mtOnlineConfig.getEffectDicts();
			try {
				// A single dict is used whatever the current index is; with several, the index
				// chosen by getCurrentInnerFilterIndex picks one.
				if (dicts.size() == 1) {
					dict = dicts.get(0);
				} else if (dicts.size() > 1) {
					dict = dicts.get(currentInnerFilterIndex);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dict;
	}

	public int getFilterAlpha() {
		EffectDict dict = getCurrentEffectDict();
		if (dict != null) {
			// Alpha is stored as a fraction and returned as a truncated percent, so 0.7 gives 70.
			return (int) (dict.getAlpha() * 100);
		}
		return DEFAULT_ALPHA;
	}

	/**
	 * Nothing changes until the config is parsed. After that the percent is written to every inner
	 * dict, so 55 becomes 0.55 in each one.
	 */
	public void setFilterAlphaByUser(int alpha) {
		if (mtOnlineConfigList != null) {
			if (!paramAdjustedByUser) {
				paramAdjustedByUser = true;
			}
			if (mtOnlineConfig != null) {
				for (EffectDict dict : mtOnlineConfig.getEffectDicts()) {
					dict.setAlpha(alpha / 100.0f);
				}
			}
		}
	}

	public boolean isFilterAlphaDifferentFromDefault() {
		// Compares against the alpha captured when the config was parsed, so a user change through
		// setFilterAlphaByUser shows up here.
		return filterDefaultAlpha != getFilterAlpha();
	}

	public int getUserAdjustedBeautyIntensity() {
		return userAdjustableBeautyIntensity.intValue();
	}

	public void setUserAdjustableBeautyIntensity(int newAlpha) {
		userAdjustableBeautyIntensity.set(newAlpha);
	}

	public int getActuallyUsedBeautyIntensity() {
		return actuallyUsedBeautyIntensity;
	}

	public void setActuallyUsedBeautyIntensity(int actuallyUsedBeautyIntensity) {
		this.actuallyUsedBeautyIntensity = actuallyUsedBeautyIntensity;
	}

	public void userAdjustBeautyIntensity(int newIntensity) {
		if (!paramAdjustedByUser) {
			paramAdjustedByUser = true;
		}
		userAdjustableBeautyIntensity.set(newIntensity);
	}

	@Override
	public int compareTo(FilterEntity filter) {
		int compareResult = weight.compareTo(filter.weight);

		if(compareResult == 0) {
			// Equal weights compare as equal, so a stable sort keeps their existing order.
			compareResult = 0;
		}
		return compareResult;
	}
}
