/*
 * Entity for a camera dynamic-sticker package that can hold several inner AR effects.
 * initExtraFieldsIfNeed parses the package's configuration.plist, one dictionary per inner AR,
 * into parallel lists indexed by inner AR position: AR dir, filter dir, tip type, face-lift flag,
 * movie-filter flag, and front flash enabled, color and brightness. It also collects sub-sticker
 * thumbnail paths from the randomImages folder. The per-index accessors, getCameraFilter and the
 * cycling current index in updateInnerARIndex read those lists, so the package must be parsed
 * first; getCameraFilter starts the parse itself when needed. Filters built for an index are
 * cached in a SparseArray and reused.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import android.graphics.Color;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.SparseArray;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.parse.MtePlistParser;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.meitupic.annotation.ColumnInfo;
import com.renvozo.meitupic.annotation.MaterialType;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.module.ModuleManager;
import com.renvozo.mtxx.config.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机 动态贴图实体
 **/
@MaterialType(typeId = 28, tableName = "CAMERA_STICKER", shortName = "CS")
@Keep
public class CameraSticker extends MaterialEntity {
    public static final long STICKER_NONE_ID = 200190000L;
    public static final long STICKER_BUILTIN_AR = 200199999L;

    public static final long ADVANCED_FILTER_ID_NONE = 2007505000L;
    public static final long DEFAULT_ADVANCED_FILTER_ID = 20075051317L;

    public static final long DEFAULT_ADVANCED_FILTER_SUBCATEGORY_M_ID = 2007505L;
    public static final long DEFAULT_ADVANCED_FILTER_SUBCATEGORY_V_ID = 2009509L;
    public static final long DEFAULT_ADVANCED_FILTER_SUBCATEGORY_T_ID = 2008508L;
    public static final long DEFAULT_ADVANCED_FILTER_SUBCATEGORY_S_ID = 2010507L;
    private static final String TAG = "CameraSticker";

    public static final String AR_TIPS_TYPE_NONE = "0";
    public static final String AR_TIPS_TYPE_MOUTH = "1";
    public static final String AR_TIPS_TYPE_EYES = "2";
    public static final String AR_TIPS_TYPE_INVITE_FRIENDS = "3";
    public static final String AR_TIPS_TYPE_NOD = "4";
    public static final String AR_TIPS_TYPE_POUT = "5";
    public static final String AR_TIPS_TYPE_SWITCH_CAMERA = "6";

    public static final int ATTRIBUTE_ALL = 0;
    public static final int ATTRIBUTE_TOOL_CAMERA_ONLY = 1;
    public static final int ATTRIBUTE_COMMUNITY_CAMERA_ONLY = 2;
    private static final String ROOT_CONFIG_KEY__AR = "AR";
    private static final String ROOT_CONFIG_KEY__FILTER = "Filter";
    private static final String ROOT_CONFIG_KEY__TIPS_TYPE = "TipType";
    private static final String ROOT_CONFIG_KEY__TIPS_TEXT_CN = "TipTextCN";
    private static final String ROOT_CONFIG_KEY__TIPS_TEXT_TW = "TipTextTW";
    private static final String ROOT_CONFIG_KEY__TIPS_TEXT_IN = "TipTextIN";
    private static final String ROOT_CONFIG_KEY__TIPS_TEXT_VI = "TipTextVI";
    private static final String ROOT_CONFIG_KEY__TIPS_TEXT_TH = "TipTextTH";
    private static final String ROOT_CONFIG_KEY__TIPS_TEXT_EN = "TipTextEN";
    private static final String ROOT_CONFIG_KEY__CTRL_TYPE = "CtrlType";
    private static final String ROOT_CONFIG_KEY__IS_MOVIE_FILTER = "IsMovieFilter";
    private static final String ROOT_CONFIG_KEY__FRONT_FLASH_COLOR = "FrontFlashColor";
    private static final String ROOT_CONFIG_KEY__FRONT_FLASH_BRIGHTNESS = "ScreenLight";
    private static final String ROOT_CONFIG_KEY__ENABLE_FRONT_CAMERA = "EnableFrontFlash";

    public static final String CONFIG_NAME = "configuration.plist";
    public static final String BACKGROUND_CONFIG = "background.plist";
    public static final String FOLDER_STICKER = "randomImages";
    public static final String MATERIAL_FOLDER_NAME = "res";
    public static final String PREFIX_THUMBNAIL = "thumbnail_";

    @ColumnInfo(column = "MATERIAL_ID", jsonKey = "material_id", primaryKey = true)
    public Long id5;

    private transient int mArDistrictPlace;
    /**
     * Held only in memory; the field is transient and has no column mapping.
     */
    public void setArDistrictPlace(int arDistrictPlace){
        mArDistrictPlace = arDistrictPlace;
    }
    public int getArDistrictPlace(){
        return mArDistrictPlace;
    }

    public static final String COLUMN_ATTRIBUTE = "ATTRIBUTE";
    @ColumnInfo(column = COLUMN_ATTRIBUTE, jsonKey = "attribute")
    private Integer attribute;

    public static final String COLUMN_HAS_MUSIC = "HAS_MUSIC";
    @ColumnInfo(column = COLUMN_HAS_MUSIC, jsonKey = "has_music")
    private Boolean mHasMusic;
    public void setHasMusic(boolean has) {
        mHasMusic = has;
    }
    public boolean hasMusic(){
        // A null value, such as a row without this column, reads as false.
        return mHasMusic != null ? mHasMusic : false;
    }

    public static final String COLUMN_CODE_NAME = "CODE_NAME";
    @ColumnInfo(version = 47, column = COLUMN_CODE_NAME, jsonKey = "code_name")
    private String mCodeName;
    public String getCodeName() {
        return mCodeName;
    }
    public void setCodeName(String codeName) {
        mCodeName = codeName;
    }

    /**
     * Set only at the end of initExtraFieldsIfNeed and checked there to skip re-parsing; volatile
     * so a parse on one thread is seen by readers on another.
     */
    private transient volatile boolean mIsFullyInit = false;
    /**
     * Number of non-null dictionaries found in the config, or 1 when the package has no config; 0
     * before any parse.
     */
    private transient int mInnerARCount = 0;
    private transient int mCurrentARIndex = 0;

    /**
     * Parallel lists: entry k belongs to the k-th non-null config dictionary, appended in config
     * order during initExtraFieldsIfNeed.
     */
    private transient List<String> mInnerARDirs = new ArrayList<>();
    private transient List<String> mInnerARFilterDirs = new ArrayList<>();
    private transient List<String> mInnerARTipsTypes = new ArrayList<>();
    private transient List<Boolean> mFaceLiftParamsAdjustable = new ArrayList<>();
    // 素材包下随机展示的贴纸集合。
    private transient List<String> mSubStickerThumbnail = new ArrayList<>();


    public static final int UNINITIALIZED_FILTER_ALPHA = -1;

    /**
     * Holds -1 until first read; getFilterAlpha then fills it from the current inner AR's filter.
     */
    private int filterAlpha = UNINITIALIZED_FILTER_ALPHA;

    private final transient List<Boolean> mInnerARIsMovieFilter = new ArrayList<Boolean>();
    private final transient List<Boolean> mInnerARIsFrontFlashEnabled = new ArrayList<Boolean>();
    private final transient List<Integer> mInnerARFrontFlashColor = new ArrayList<Integer>();
    private final transient List<Float> mInnerARFrontFlashBrightness = new ArrayList<Float>();

    /**
     * Keyed by inner AR index; reset does not clear it, so a built filter survives a re-parse.
     */
    private final transient SparseArray<CameraFilter> mInnerARFilterMap = new SparseArray<CameraFilter>();

    public boolean isWildMaterial = false;


    public CameraSticker() {
    }

    /**
     * Any failure, such as an empty list before parsing or an index past the end, yields false
     * instead of throwing.
     */
    public boolean isFaceLiftParamAdjustable() {
        boolean result = false;
        try {
            int currentIndex = getInnerARIndex();
            result = mFaceLiftParamsAdjustable.get(currentIndex);
        } catch (Exception e) {}
        return result;
    }

    @Override
    public boolean isFullyInitialized() {
        return mIsFullyInit;
    }

    @Override
    public String getThumbnailPath() {
        String path = super.getThumbnailPath();

        return path;
    }

    /**
     * Empties the parsed lists and count so a new parse doesn't append to old entries; current
     * index, filter cache and filterAlpha are left as they are.
     */
    private void reset() {
        mInnerARDirs.clear();
        mInnerARFilterDirs.clear();
        mInnerARTipsTypes.clear();
        mFaceLiftParamsAdjustable.clear();
        mSubStickerThumbnail.clear();
        mInnerARIsMovieFilter.clear();
        mInnerARIsFrontFlashEnabled.clear();
        mInnerARFrontFlashColor.clear();
        mInnerARFrontFlashBrightness.clear();

        mInnerARCount = 0;
    }

    /**
     * Returns true only when the package can be read (local, or online and downloaded), has a
     * content dir, and, after parsing, its module group is ready and its thumbnail file exists; a
     * false result leaves mIsFullyInit false, so the next call parses again.
     */
    @Override
    public boolean initExtraFieldsIfNeed() {
        // 可见，在线素材还没下载成功的时候，我们不应该也无法去调用initExtraFieldsIfNeed
        if (!isOnline() || getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
            if (!TextUtils.isEmpty(getContentDir())) {
                if (isFullyInitialized()) {
                    return true;
                }

                // Needed because every list below only appends; an earlier call that parsed but
                // failed the readiness check would otherwise leave duplicate entries.
                reset();

                // 1，先读取配置文件获取，设置AR，相应位置的sticker以及某一些开关值
                String configurationFilePath = getContentDir() + File.separator + CONFIG_NAME;
                // 2，然后，会有一些substicker，包括thumbnail以及相应的filter配置文件
                String thumbNailDir = getContentDir() + File.separator + FOLDER_STICKER;
                File thumbnailDir = new File(thumbNailDir);
                if (thumbnailDir.exists()) {
                    File[] randomImages = thumbnailDir.listFiles();
                    // Example: five files of which two names contain "@" give stickerCount 3.
                    int stickerCount = randomImages.length;
                    for (File so : randomImages) {
                        if (so.getName().contains("@")) {  // 文件名包含 "@" 的那些，不需要作为substicker显示
                            stickerCount--;
                        }
                    }
                    // The package's own thumbnail comes first, then thumbnail_1 up to thumbnail_N;
                    // these paths are built from the count, not from the names of the files found.
                    mSubStickerThumbnail.add(getThumbnailPath());
                    for (int index = 0; index < stickerCount; index++) {
                        String path = thumbNailDir + File.separator + PREFIX_THUMBNAIL + (index + 1);
                        mSubStickerThumbnail.add(path);
                    }
                }

                // 没有配置文件时只处理thumbnail，当前只需要给AR个数置为1即可
                if (!new File(configurationFilePath).exists()) {
                    // With one implicit AR and empty lists, the per-index getters return their
                    // defaults.
                    mInnerARCount = 1;
                } else {
                    MtePlistParser plistParser = new MtePlistParser();
                    MteDict resultDic = null;
                    try {
                        resultDic = plistParser.parse(configurationFilePath, null);
                        if (resultDic != null) {
                            MteDict subDict = null;

                            // Each top-level entry is cast to a dictionary; a failed cast throws,
                            // and the catch below keeps whatever entries were parsed before it.
                            for (int i = 0; i < resultDic.size(); ++i) {
                                subDict = (MteDict) resultDic.objectForIndex(i);
                                if (subDict != null) {
                                    ++mInnerARCount;
                                    mInnerARDirs.add((String) subDict.objectForKey(ROOT_CONFIG_KEY__AR));
                                    mInnerARFilterDirs.add((String) subDict.objectForKey(ROOT_CONFIG_KEY__FILTER));

                                    Boolean isMovieFilter = (Boolean) subDict.objectForKey(ROOT_CONFIG_KEY__IS_MOVIE_FILTER);
                                    mInnerARIsMovieFilter.add(isMovieFilter != null ? isMovieFilter : false);

                                    Boolean enableFrontFlash = (Boolean) subDict.objectForKey(ROOT_CONFIG_KEY__ENABLE_FRONT_CAMERA);
                                    mInnerARIsFrontFlashEnabled.add(enableFrontFlash != null ? enableFrontFlash : false);

                                    String frontFlashColor = (String) subDict.objectForKey(ROOT_CONFIG_KEY__FRONT_FLASH_COLOR);

                                    int color = 0;
                                    if (!TextUtils.isEmpty(frontFlashColor)) {
                                        try {
                                            // Drops the first and last characters, then expects
                                            // four comma-separated fractions; for example
                                            // "{1,0.5,0,1}" becomes r=1, g=0.5, b=0, a=1 and
                                            // Color.argb(255, 255, 127, 0), since 0.5*255
                                            // truncates to 127.
                                            frontFlashColor = frontFlashColor.substring(1, frontFlashColor.length() - 1);
                                            String[] splits = frontFlashColor.split(",");
                                            // Any other part count, or a number that fails to
                                            // parse, leaves color 0.
                                            if (splits.length == 4) {
                                                float r = Float.valueOf(splits[0]);
                                                float g = Float.valueOf(splits[1]);
                                                float b = Float.valueOf(splits[2]);
                                                float a = Float.valueOf(splits[3]);
                                                color = Color.argb((int) (a * 255), (int) (r * 255), (int) (g * 255), (int) (b * 255));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    mInnerARFrontFlashColor.add(color);
                                    Float f = ((Float) subDict.objectForKey(ROOT_CONFIG_KEY__FRONT_FLASH_BRIGHTNESS));
                                    if (f == null) {
                                        // -1 marks "no brightness configured", the same value
                                        // getFrontFlashBrightness returns for an unknown index.
                                        f = -1f;
                                    }
                                    mInnerARFrontFlashBrightness.add(f);

                                    //  获取不同语言下的文本内容, 如果取不到，则采用默认文本。
                                    String tips = null;
                                    // The app language code picks which TipText key is read; a
                                    // code not listed here falls to TipTextEN, and an empty result
                                    // falls back to the TipType value.
                                    int language = AppConfig.getInstance().getAppLanguage(BaseApplication.getApplication(), true);
                                    if (language == 1) {
                                        tips = (String) subDict.objectForKey(ROOT_CONFIG_KEY__TIPS_TEXT_CN);
                                    } else if (language == 2) {
                                        tips = (String) subDict.objectForKey(ROOT_CONFIG_KEY__TIPS_TEXT_TW);
                                    } else if (language == 7) {
                                        tips = (String) subDict.objectForKey(ROOT_CONFIG_KEY__TIPS_TEXT_IN);
                                    }else if(language == 8){
                                        tips = (String) subDict.objectForKey(ROOT_CONFIG_KEY__TIPS_TEXT_VI);
                                    }else if(language == 6){
                                        tips = (String) subDict.objectForKey(ROOT_CONFIG_KEY__TIPS_TEXT_TH);
                                    } else {
                                        tips = (String) subDict.objectForKey(ROOT_CONFIG_KEY__TIPS_TEXT_EN);
                                    }
                                    if (TextUtils.isEmpty(tips)) {
                                        tips = (String) subDict.objectForKey(ROOT_CONFIG_KEY__TIPS_TYPE);
                                    }
                                    // The entry holds the TipType code, which isCouplePackage
                                    // compares against, whatever text the tip has.
                                    mInnerARTipsTypes.add((String) subDict.objectForKey(ROOT_CONFIG_KEY__TIPS_TYPE));

                                    // CtrlType 为 "1" 时表示瘦脸参数可调
                                    String ctrlType = (String) subDict.objectForKey(ROOT_CONFIG_KEY__CTRL_TYPE);
                                    if (ctrlType != null && ctrlType.equals("1")) {
                                        // Inserted at position i, the index of the top-level
                                        // entry, rather than appended like the other lists.
                                        mFaceLiftParamsAdjustable.add(i, true);
                                    } else {
                                        mFaceLiftParamsAdjustable.add(i, false);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // Readiness needs both the module group for this material's feature and an
                    // existing thumbnail file; a throw here falls through to return false.
                    mIsFullyInit = ModuleManager.getInstance().isGroupReady(getMaterialFeature()) && FileUtils.isFileExist(getThumbnailPath());
                    return mIsFullyInit;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached for online material not yet downloaded, an empty content dir, or an exception in
        // the readiness check.
        return false;
    }

    public boolean isMultipleARPackage() {
        // True only when the config held two or more non-null dictionaries.
        return mInnerARCount > 1;
    }

    public void setCurrentARIndex(int index) {
        // Indices at or beyond mInnerARCount are ignored and the current index stays as it was.
        if (index < mInnerARCount) {
            mCurrentARIndex = index;
        }
    }

    public boolean isCouplePackage() {
        // Looks only at the first inner AR's TipType; a package without that entry gets "0" from
        // getARTipsType and is not a couple package.
        return AR_TIPS_TYPE_INVITE_FRIENDS.equals(getARTipsType(0));
    }

    /**
     * Builds or reuses the CameraFilter for one inner AR: its directory is the content dir
     * followed by that AR's configured filter dir. Returns null when that directory doesn't exist
     * or the index has no entry (the exception is caught). The wild-material flags on the filter
     * are overwritten with the argument on every call.
     */
    public CameraFilter getCameraFilter(int index, boolean isWildMaterial) {
        if(!isFullyInitialized()){
            initExtraFieldsIfNeed();
        }
        CameraFilter retCf = null;

        try {
            CameraFilter cf = mInnerARFilterMap.get(index);

            if (cf == null) {
                String filterDir = getContentDir() + mInnerARFilterDirs.get(index) + File.separator;
                File filterFile = new File(filterDir);

                if (filterFile.exists()) {
                    // The new filter copies online state, download status and material id from
                    // this sticker, so its own initExtraFieldsIfNeed sees the same download state.
                    cf = new CameraFilter();
                    cf.setOnline(isOnline());
                    cf.setDownloadStatus(getDownloadStatus());
                    cf.setMaterialId(getMaterialId());
                    cf.setContentDir(filterDir);
                    cf.initExtraFieldsIfNeed();

                    mInnerARFilterMap.put(index, cf);
                    retCf = cf;
                    cf.isWildMaterial = isWildMaterial;
                    cf.actAsWildMaterial = isWildMaterial;
                }
            } else {
                // A cached filter is still checked against the directory on each call and returns
                // null if the directory has gone.
                String filterDir = getContentDir() + mInnerARFilterDirs.get(index) + File.separator;
                File filterFile = new File(filterDir);

                if (filterFile.exists()) {
                    cf.initExtraFieldsIfNeed();
                    cf.isWildMaterial = isWildMaterial;
                    cf.actAsWildMaterial = isWildMaterial;

                    retCf = cf;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retCf;
    }

    /**
     * An index with no entry logs the exception and returns "0"; an entry whose config lacked
     * TipType is null.
     */
    public String getARTipsType(int index) {
        String tipsType = null;
        try {
            tipsType = mInnerARTipsTypes.get(index);
        } catch (Exception e) {
            e.printStackTrace();
            tipsType = AR_TIPS_TYPE_NONE;
        }
        return tipsType;
    }

    /**
     * Reading the index also normalizes it: a package with at most one AR always reports 0.
     */
    public int getInnerARIndex() {
        updateInnerARIndex(false);

        return mCurrentARIndex;
    }

    public int getInnerARCount() {
        return mInnerARCount;
    }

    /**
     * With true, advances the index and wraps: for 3 ARs at index 2, ++ gives 3, which is above 2,
     * so the index becomes 0. With false, only a single-AR package is changed, forced to 0.
     */
    public int updateInnerARIndex(boolean flag) {
        if (isMultipleARPackage()) {
            if (flag) {
                ++mCurrentARIndex;
                if (mCurrentARIndex > mInnerARCount - 1) {
                    mCurrentARIndex = 0;
                }
            }
        } else {
            mCurrentARIndex = 0;
        }

        return mCurrentARIndex;
    }

    public int getAttribute() {
        // Null means the column was absent; it reads as ATTRIBUTE_ALL.
        return attribute != null ? attribute : ATTRIBUTE_ALL;
    }

    public List<String> getInnerARDirs() {
        // Returns the internal list itself, which the next parse clears and refills.
        return mInnerARDirs;
    }

    public List<String> getSubStickerThumbnail(){
        return mSubStickerThumbnail;
    }

    public void setFilterAlpha(int filterAlpha) {
        this.filterAlpha = filterAlpha;
    }

    public int getFilterAlpha() {
        // Lazy read from the current inner AR's filter, requesting it as wild material; if no
        // filter exists the value stays -1 and the next call tries again.
        if (filterAlpha == UNINITIALIZED_FILTER_ALPHA) {
            CameraFilter cf = getCameraFilter(getInnerARIndex(), true);
            if (cf != null) {
                filterAlpha = cf.getFilterAlpha();
            }
        }

        return filterAlpha;
    }

    public void setIsMovieFilter(int index, boolean isMovieFilter) {
        // Setters ignore indices outside the parsed list; for a package without config every list
        // is empty, so they do nothing.
        if (index >= 0 && index < mInnerARIsMovieFilter.size()) {
            mInnerARIsMovieFilter.set(index, isMovieFilter);
        }
    }

    public boolean isMovieFilter(int index) {
        // Out-of-range indices read as false.
        return (index >= 0 && index < mInnerARIsMovieFilter.size()) ? mInnerARIsMovieFilter.get(index) : false;
    }

    public void setIsFrontFlashEnabled(int index, boolean isFrontFlashEnabled) {
        if (index >= 0 && index < mInnerARIsFrontFlashEnabled.size()) {
            mInnerARIsFrontFlashEnabled.set(index, isFrontFlashEnabled);
        }
    }

    public boolean isFrontFlashEnable(int index) {
        // Out-of-range indices read as false.
        return (index >= 0 && index < mInnerARIsFrontFlashEnabled.size()) ? mInnerARIsFrontFlashEnabled.get(index) : false;
    }

    public void setFrontFlashColor(int index, int color) {
        if (index >= 0 && index < mInnerARFrontFlashColor.size()) {
            mInnerARFrontFlashColor.set(index, color);
        }
    }

    public int getFrontFlashColor(int index) {
        // Out-of-range indices read as 0, the same value a missing or malformed FrontFlashColor
        // produces.
        return (index >= 0 && index < mInnerARFrontFlashColor.size()) ? mInnerARFrontFlashColor.get(index) : 0;
    }

    public void setFrontFlashBrightness(int index, float brightness) {
        if (index >= 0 && index < mInnerARFrontFlashBrightness.size()) {
            mInnerARFrontFlashBrightness.set(index, brightness);
        }
    }

    public float getFrontFlashBrightness(int index) {
        // Out-of-range indices read as -1, matching the parse default for a missing ScreenLight.
        return (index >= 0 && index < mInnerARFrontFlashBrightness.size()) ? mInnerARFrontFlashBrightness.get(index) : -1;
    }
}
