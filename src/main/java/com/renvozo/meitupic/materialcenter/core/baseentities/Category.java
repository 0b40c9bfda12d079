/*
 * Maps each material-center category to its sub-module ID, category ID, display name resource, the
 * entity classes for its sub-categories and materials, a default sub-category ID, and a flag for
 * having several sub-categories. getCategory resolves a constant from a category ID.
 * getCategoryBySubCategory reads the first four digits of a sub-category ID as the category ID.
 * The two static predicates test raw category IDs against fixed sets of constants. Lookups scan
 * values() in declaration order, so where two constants share an ID the earlier one wins.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities;

import com.renvozo.res.R;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraAdvancedSubCategory;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;
import com.renvozo.meitupic.materialcenter.core.entities.CameraMusic;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.meitupic.materialcenter.core.entities.ColorFrameEntity;
import com.renvozo.meitupic.materialcenter.core.entities.FilterEntity;
import com.renvozo.meitupic.materialcenter.core.entities.MagicPen;
import com.renvozo.meitupic.materialcenter.core.entities.MakeupEntity;
import com.renvozo.meitupic.materialcenter.core.entities.MosaicPen;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleBackgroundEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleFreeEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleJointEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzlePosterEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleTemplateEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NinePatchedFrameEntity;
import com.renvozo.meitupic.materialcenter.core.entities.PosterEntity;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryCameraARSticker;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryFilter;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;
import com.renvozo.meitupic.materialcenter.core.entities.OfflineCountSubCategory;
import com.renvozo.meitupic.materialcenter.core.entities.SlotOneSubCategory;
import com.renvozo.meitupic.materialcenter.core.entities.SlotZeroSubCategory;
import com.renvozo.meitupic.materialcenter.core.entities.SlotZeroAltSubCategory;
import com.renvozo.meitupic.materialcenter.core.entities.SlotOneAltSubCategory;
import com.renvozo.meitupic.materialcenter.core.entities.MagicPenSubCategory;
import com.renvozo.meitupic.materialcenter.core.entities.MakeupSubCategory;
import com.renvozo.meitupic.materialcenter.core.entities.SlotFourSubCategory;
import com.renvozo.meitupic.materialcenter.core.entities.NamedSubCategory;
import com.renvozo.meitupic.materialcenter.core.entities.SlotOneMoreSubCategory;
import com.renvozo.meitupic.materialcenter.core.entities.EmptySubCategory;
import com.renvozo.meitupic.materialcenter.core.entities.StickerSubCategory;
import com.renvozo.meitupic.materialcenter.core.entities.SlotOneExtraSubCategory;

/**
 * 分类ID定义
 */
public enum Category {
    /**
     * Both lookups return this constant when nothing matches; its category ID 9999 is positive, so
     * getCategory(9999) also reaches it through the loop, and its derived default sub-category is
     * 9999100.
     */
    NON_EXIST(-1L, 9999L, R.string.material_category_name_un_exist, SubCategoryEntity.class, MaterialEntity.class),
    SPECIAL_TOPIC(-1L, 9998L, R.string.material_center_special_district, SubCategoryEntity.class, MaterialEntity.class),

    /**
     * FILTER and VIRTUAL_FILTER share category ID 1010 and so also share the derived default
     * sub-category 1010100; getCategory(1010) returns FILTER because it is declared first, leaving
     * VIRTUAL_FILTER reachable only by name. Only FILTER is marked as having several
     * sub-categories.
     */
    FILTER(113L, 1010L, R.string.style_effect, SubCategoryFilter.class, FilterEntity.class, true),
    VIRTUAL_FILTER(113L, 1010L, R.string.style_effect, SubCategoryFilter.class, FilterEntity.class),
    /**
     * STICKER gets the derived default sub-category 1012100, the value the version-47 database
     * upgrade writes into sticker materials.
     */
    STICKER(111L, 1012L, R.string.sticker_words, StickerSubCategory.class, TextEntity.class, true),
    /**
     * Watermark and bubble text share sub-module 109 and the sub-category class but keep distinct
     * category IDs, 1013 and 1011.
     */
    WORD_WATER_MARK(109L, 1013L, R.string.watermark, SlotOneExtraSubCategory.class, TextEntity.class),
    WORD_BUBBLE(109L, 1011L, R.string.bubble_words, SlotOneExtraSubCategory.class, TextEntity.class),
    MOSAIC(103L, 1007L, R.string.mainmenu_mosaic, SlotFourSubCategory.class, MosaicPen.class),
    FRAME_POSTER(101L, 1009L, R.string.poster_frame, SlotOneAltSubCategory.class, PosterEntity.class),
    FRAME_SIMPLE(101L, 1001L, R.string.simple_frame, SlotOneAltSubCategory.class, NinePatchedFrameEntity.class),
    FRAME_COLOR(101L, 1002L, R.string.color_frame, SlotOneAltSubCategory.class, ColorFrameEntity.class),
    MAGIC_PEN(105L, 1014L, R.string.magic_pen, MagicPenSubCategory.class, MagicPen.class),

    /**
     * Explicit default sub-category IDs keep the category ID as their first four digits, so
     * getCategoryBySubCategory maps them back, e.g. 2001000 gives "2001" and CAMERA_STICKER.
     */
    CAMERA_STICKER(501L, 2001L, R.string.material_category_name_camera_sticker,
            SubCategoryCameraARSticker.class, CameraSticker.class, 2001000L, false),
    CAMERA_AR_OPERATE_STICKER(501L, 2005L, R.string.material_category_name_camera_sticker,
            SubCategoryCameraARSticker.class, CameraSticker.class, 2005000L, false),
    /**
     * Same pattern as FILTER: CAMERA_FILTER and CAMERA_VIRTUAL_FILTER share 2002 and default
     * 2002100, and getCategory(2002) returns CAMERA_FILTER.
     */
    CAMERA_FILTER(502L, 2002L, R.string.material_category_name_camera_filter,
            OfflineCountSubCategory.class, CameraFilter.class, true),
    CAMERA_VIRTUAL_FILTER(502L, 2002L, R.string.material_category_name_camera_filter,
            OfflineCountSubCategory.class, CameraFilter.class),
    CAMERA_MUSIC(503L, 2003L, R.string.material_category_name_camera_music,
            SlotOneSubCategory.class, CameraMusic.class, 2003000L, false),
    CAMERA_WATERMARK(504L, 2004L, R.string.material_category_name_camera_watermark,
            SlotZeroAltSubCategory.class, TextEntity.class),
    CAMERA_TEXT_STICKER(505L, 2006L, R.string.material_category_name_camera_text_sticker,
            SlotZeroSubCategory.class, TextEntity.class, 2006000L, false),

    /**
     * The four advanced filters share sub-module 506 and the sticker classes; their defaults such
     * as 2007505 still begin with the category ID, so 2007505 maps back to
     * CAMERA_ADVANCED_FILTER_M.
     */
    CAMERA_ADVANCED_FILTER_M(506L, 2007L, R.string.material_category_name_camera_filter_m,
            CameraAdvancedSubCategory.class, CameraSticker.class, 2007505L, false),
    CAMERA_ADVANCED_FILTER_T(506L, 2008L, R.string.material_category_name_camera_filter_t,
            CameraAdvancedSubCategory.class, CameraSticker.class, 2008508L, false),
    CAMERA_ADVANCED_FILTER_V(506L, 2009L, R.string.material_category_name_camera_filter_v,
            CameraAdvancedSubCategory.class, CameraSticker.class, 2009509L, false),
    CAMERA_ADVANCED_FILTER_S(506L, 2010L, R.string.material_category_name_camera_filter_s,
            CameraAdvancedSubCategory.class, CameraSticker.class, 2010507L, false),

    NEW_PUZZLE_FREE_BACKGROUND(307L, 3003L, R.string.sub_module_puzzle_frame_freedom_name,
            NamedSubCategory.class, NewPuzzleBackgroundEntity.class, 3003000L, false),
    /**
     * The only puzzle constant marked as having several sub-categories.
     */
    NEW_PUZZLE_TEMPLATE(305L, 3001L, R.string.sub_module_puzzle_frame_template_name,
            EmptySubCategory.class, NewPuzzleTemplateEntity.class, 3001901L, true),
    NEW_PUZZLE_JOINT(308L, 3004L, R.string.sub_module_puzzle_frame_joint_name,
            NamedSubCategory.class, NewPuzzleJointEntity.class, 3004000L, false),
    NEW_PUZZLE_FREE(309L, 3005L, R.string.sub_module_puzzle_frame_freedom_name,
            NamedSubCategory.class, NewPuzzleFreeEntity.class, 3005901L, false),

    /**
     * Nine poster categories, 3011 to 3019, share sub-module 306 and the same classes; they form
     * the exact set isNeedFilterMaterialsInSpecialTopic accepts.
     */
    NEW_PUZZLE_POSTER_1(306L, 3011L, R.string.material_center_support_pic_1,
            SlotOneMoreSubCategory.class, NewPuzzlePosterEntity.class, 3011000L, false),
    NEW_PUZZLE_POSTER_2(306L, 3012L, R.string.material_center_support_pic_2,
            SlotOneMoreSubCategory.class, NewPuzzlePosterEntity.class, 3012000L, false),
    NEW_PUZZLE_POSTER_3(306L, 3013L, R.string.material_center_support_pic_3,
            SlotOneMoreSubCategory.class, NewPuzzlePosterEntity.class, 3013000L, false),
    NEW_PUZZLE_POSTER_4(306L, 3014L, R.string.material_center_support_pic_4,
            SlotOneMoreSubCategory.class, NewPuzzlePosterEntity.class, 3014000L, false),
    NEW_PUZZLE_POSTER_5(306L, 3015L, R.string.material_center_support_pic_5,
            SlotOneMoreSubCategory.class, NewPuzzlePosterEntity.class, 3015000L, false),
    NEW_PUZZLE_POSTER_6(306L, 3016L, R.string.material_center_support_pic_6,
            SlotOneMoreSubCategory.class, NewPuzzlePosterEntity.class, 3016000L, false),
    NEW_PUZZLE_POSTER_7(306L, 3017L, R.string.material_center_support_pic_7,
            SlotOneMoreSubCategory.class, NewPuzzlePosterEntity.class, 3017000L, false),
    NEW_PUZZLE_POSTER_8(306L, 3018L, R.string.material_center_support_pic_8,
            SlotOneMoreSubCategory.class, NewPuzzlePosterEntity.class, 3018000L, false),
    NEW_PUZZLE_POSTER_9(306L, 3019L, R.string.material_center_support_pic_9,
            SlotOneMoreSubCategory.class, NewPuzzlePosterEntity.class, 3019000L, false),

    /**
     * The three makeup constants share sub-module 400, name and classes, and differ only in
     * category ID; their derived defaults are 4001100, 4003100 and 4002100.
     */
    MAKEUP_MOUTH(400L, 4001L, R.string.beauty_makeup, MakeupSubCategory.class, MakeupEntity.class),
    MAKEUP_EYE(400L, 4003L, R.string.beauty_makeup, MakeupSubCategory.class, MakeupEntity.class),
    MAKEUP_EYEBROW(400L, 4002L, R.string.beauty_makeup, MakeupSubCategory.class, MakeupEntity.class),
    ;

    private long mSubModuleId;
    private long mCategoryId;
    private int mCategoryNameResId;
    private Class<? extends SubCategoryEntity> mSubCategoryClass;
    private Class<? extends MaterialEntity> mMaterialClass;
    /**
     * Either passed explicitly or derived from the category ID by the six-argument constructor.
     */
    private long mDefaultSubCategoryId;
    private boolean mHasMultiSubCategory;

    /**
     * Delegates with the multi-sub-category flag set to false, so the default sub-category ID is
     * also derived.
     */
    Category(long subModuleId, long categoryId, int categoryNameResId, Class<? extends SubCategoryEntity> subCategoryClass, Class<? extends MaterialEntity> materialClass) {
        this(subModuleId, categoryId, categoryNameResId, subCategoryClass, materialClass, false);
    }

    Category(long subModuleId, long categoryId, int categoryNameResId, Class<? extends SubCategoryEntity> subCategoryClass,
             Class<? extends MaterialEntity> materialClass, boolean hasMultiSubCategory) {
        // Appends the digits 100 to the decimal text instead of doing arithmetic, e.g. 1010
        // becomes "1010100" and then 1010100.
        this(subModuleId, categoryId, categoryNameResId, subCategoryClass, materialClass, Long.parseLong(String.valueOf(categoryId) + "100"), hasMultiSubCategory);
    }

    Category(long subModuleId, long categoryId, int categoryNameResId, Class<? extends SubCategoryEntity> subCategoryClass,
             Class<? extends MaterialEntity> materialClass, long defaultSubCategoryId, boolean hasMultiSubCategory) {
        mSubModuleId = subModuleId;
        mCategoryId = categoryId;
        mCategoryNameResId = categoryNameResId;
        mSubCategoryClass = subCategoryClass;
        mMaterialClass = materialClass;
        mDefaultSubCategoryId = defaultSubCategoryId;
        mHasMultiSubCategory = hasMultiSubCategory;
    }

    /**
     * 根据分类ID获取分类
     *
     * @param categoryId 素材中心分类ID
     * @return 对应的分类，找不到时返回 NON_EXIST
     */
    public static Category getCategory(long categoryId) {
        // Zero and negative IDs skip the scan and go straight to NON_EXIST.
        if (categoryId > 0) {
            // The first match in declaration order is returned, which is why 1010 yields FILTER
            // and 2002 yields CAMERA_FILTER.
            for (Category category : Category.values()) {
                if (category.getCategoryId() == categoryId) {
                    return category;
                }
            }
        }
        return Category.NON_EXIST;
    }

    public long getSubModuleId() {
        return mSubModuleId;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public Class<? extends SubCategoryEntity> getSubCategoryClass() {
        return mSubCategoryClass;
    }

    public Class<? extends MaterialEntity> getMaterialClass() {
        return mMaterialClass;
    }

    public long getDefaultSubCategoryId() {
        return mDefaultSubCategoryId;
    }

    /**
     * 该分类是否包含多个二级分类
     */
    public boolean hasMultiSubCategory() {
        return mHasMultiSubCategory;
    }

    public static Category getCategoryBySubCategory(long subCategoryId) {
        Category category = Category.NON_EXIST;

        // The category ID is the first four characters of the decimal form, e.g. 3001901 gives
        // "3001" and NEW_PUZZLE_TEMPLATE; any further digits are ignored. IDs shorter than four
        // characters return NON_EXIST, and -1234 gives "-123", which getCategory maps to
        // NON_EXIST.
        String subCategoryIdString = String.valueOf(subCategoryId);
        if (subCategoryIdString.length() >= 4) {
            String categoryIdString = subCategoryIdString.substring(0, 4);
            category = getCategory(Long.parseLong(categoryIdString));
            if (null == category) {
                category = Category.NON_EXIST;
            }
        }

        return category;
    }

    public int getCategoryNameResId() {
        return mCategoryNameResId;
    }

    public static boolean isInnerMaterialNeedUncompressedToSD(long categoryId) {
        // True for the raw IDs 1004, 1005 and 1008, which match no constant here, and for the
        // camera sticker, AR sticker, music and four advanced filter categories (2001, 2005, 2003,
        // 2007 to 2010).
        return categoryId == 1004L
                || categoryId == 1005L
                || categoryId == 1008L
                || categoryId == Category.CAMERA_STICKER.getCategoryId() //相机贴纸
                || categoryId == Category.CAMERA_MUSIC.getCategoryId() //相机音乐
                || categoryId == Category.CAMERA_AR_OPERATE_STICKER.getCategoryId() //相机AR贴纸
                || categoryId == Category.CAMERA_ADVANCED_FILTER_M.getCategoryId() //相机高级滤镜
                || categoryId == Category.CAMERA_ADVANCED_FILTER_T.getCategoryId()
                || categoryId == Category.CAMERA_ADVANCED_FILTER_V.getCategoryId()
                || categoryId == Category.CAMERA_ADVANCED_FILTER_S.getCategoryId()
                ;
    }

    public static boolean isNeedFilterMaterialsInSpecialTopic(long categoryId) {
        // Only the nine poster category IDs 3011 to 3019 return true; every other ID returns
        // false.
        return categoryId == Category.NEW_PUZZLE_POSTER_1.getCategoryId()
                || categoryId == Category.NEW_PUZZLE_POSTER_2.getCategoryId()
                || categoryId == Category.NEW_PUZZLE_POSTER_3.getCategoryId()
                || categoryId == Category.NEW_PUZZLE_POSTER_4.getCategoryId()
                || categoryId == Category.NEW_PUZZLE_POSTER_5.getCategoryId()
                || categoryId == Category.NEW_PUZZLE_POSTER_6.getCategoryId()
                || categoryId == Category.NEW_PUZZLE_POSTER_7.getCategoryId()
                || categoryId == Category.NEW_PUZZLE_POSTER_8.getCategoryId()
                || categoryId == Category.NEW_PUZZLE_POSTER_9.getCategoryId();

    }
}
