/*
 * Enumerates the sub-modules, each with a fixed numeric id, a name string resource and the
 * Category values it groups. Static lookups map a sub-module id or a category id back to a
 * constant by scanning values(), while getModuleId asks Module for the parent module. NON_EXIST is
 * the fallback for unknown categories. It is also the only constant excluded from fetching online
 * data and from showing in the material center.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities;

import com.renvozo.res.R;

/**
 * 二级模块定义，编号与 {@link Category} 中的子模块编号一致
 */
public enum SubModule {
    NON_EXIST(-1L, R.string.material_category_name_un_exist, Category.NON_EXIST),
    FRAME(101L, R.string.sub_module_frame_name, Category.FRAME_POSTER, Category.FRAME_SIMPLE, Category.FRAME_COLOR),
    MOSAIC(103L, R.string.mainmenu_mosaic, Category.MOSAIC),
    MAGIC_PEN(105L, R.string.magic_pen, Category.MAGIC_PEN),
    WORD(109L, R.string.sub_module_word_name, Category.WORD_BUBBLE, Category.WORD_WATER_MARK),
    STICKER(111L, R.string.sticker_words, Category.STICKER),
    FILTER(113L, R.string.style_effect, Category.FILTER),
    NEW_PUZZLE_TEMPLATE(305L, R.string.sub_module_puzzle_frame_template_name, Category.NEW_PUZZLE_TEMPLATE),
    NEW_PUZZLE_POSTER(306L, R.string.sub_module_puzzle_frame_poster_name, Category.NEW_PUZZLE_POSTER_1, Category.NEW_PUZZLE_POSTER_2,
            Category.NEW_PUZZLE_POSTER_3, Category.NEW_PUZZLE_POSTER_4, Category.NEW_PUZZLE_POSTER_5, Category.NEW_PUZZLE_POSTER_6,
            Category.NEW_PUZZLE_POSTER_7, Category.NEW_PUZZLE_POSTER_8, Category.NEW_PUZZLE_POSTER_9),
    NEW_PUZZLE_FREE_BACKGROUND(307L, R.string.sub_module_puzzle_frame_freedom_name, Category.NEW_PUZZLE_FREE_BACKGROUND),
    NEW_PUZZLE_JOINT(308L, R.string.sub_module_puzzle_frame_joint_name, Category.NEW_PUZZLE_JOINT),
    NEW_PUZZLE_FREE(309L, R.string.sub_module_puzzle_frame_freedom_name, Category.NEW_PUZZLE_FREE),
    MAKEUP(400L, R.string.beauty_makeup, Category.MAKEUP_MOUTH, Category.MAKEUP_EYEBROW, Category.MAKEUP_EYE),
    CAMERA_STICKER(501L, R.string.material_category_name_camera_sticker, Category.CAMERA_STICKER, Category.CAMERA_AR_OPERATE_STICKER),
    CAMERA_FILTER(502L, R.string.material_category_name_camera_filter, Category.CAMERA_FILTER),
    CAMERA_MUSIC(503L, R.string.material_category_name_camera_music, Category.CAMERA_MUSIC),
    CAMERA_WATERMARK(504L, R.string.material_category_name_camera_watermark, Category.CAMERA_WATERMARK),
    CAMERA_TEXT_STICKER(505L, R.string.material_category_name_camera_text_sticker, Category.CAMERA_TEXT_STICKER),
    CAMERA_ADVANCED_FILTER(506L, R.string.material_category_name_camera_filter_m, Category.CAMERA_ADVANCED_FILTER_M,
            Category.CAMERA_ADVANCED_FILTER_T, Category.CAMERA_ADVANCED_FILTER_V, Category.CAMERA_ADVANCED_FILTER_S);

    /**
     * Fixed at construction and compared by the static lookups, so two constants must not share an
     * id: only the one declared first would ever be found.
     */
    private final long mSubModuleId;
    private final int mNameResId;
    private final Category[] mCategories;

    SubModule(long subModuleId, int nameResId, Category... categories) {
        mSubModuleId = subModuleId;
        mNameResId = nameResId;
        // The varargs array is stored and later returned as is, so writing into it changes this
        // constant for every caller.
        mCategories = categories;
    }

    public long getSubModuleId() {
        return mSubModuleId;
    }

    /**
     * 所属一级模块编号，没有所属模块时为 -1
     */
    public long getModuleId() {
        // Delegates to Module; a sub-module id that no module claims yields -1.
        Module module = Module.getModuleBySubModuleId(mSubModuleId);
        return module == null ? -1L : module.getId();
    }

    public Category[] getSubCategoryTypes() {
        return mCategories;
    }

    public int getSubModuleNameId() {
        return mNameResId;
    }

    /**
     * 专区中本子模块素材的集合编号（下载队列中的计数键）
     */
    public long getSubModuleSpecialTopicId() {
        // Offsets the sub-module id by the special-topic category id; for example, FILTER gives
        // 113 plus that category id.
        return mSubModuleId + Category.SPECIAL_TOPIC.getCategoryId();
    }

    public boolean isNeedFetchOnlineData() {
        return this != NON_EXIST;
    }

    public boolean isNeedShowInMaterialCenter() {
        return this != NON_EXIST;
    }

    /**
     * @return 对应的子模块，找不到时返回 null
     */
    public static SubModule getSubModule(long subModuleId) {
        // Linear scan in declaration order. An id that no constant has, such as 999, returns null,
        // while -1 returns NON_EXIST.
        for (SubModule subModule : values()) {
            if (subModule.mSubModuleId == subModuleId) {
                return subModule;
            }
        }
        return null;
    }

    /**
     * @return 分类所属的子模块，分类不存在时返回 NON_EXIST
     */
    public static SubModule getSubModuleByCategoryId(long categoryId) {
        // Looks up the category first, then its sub-module id. A sub-module id with no constant is
        // mapped to NON_EXIST, so this method does not return null.
        SubModule subModule = getSubModule(Category.getCategory(categoryId).getSubModuleId());
        return subModule == null ? NON_EXIST : subModule;
    }
}
