/*
 * Declares the top-level material-center modules, each with an ID, a sort position, a name
 * resource and its ordered sub-modules. getAllModuleBySort orders them for display. The two static
 * lookups resolve a module from its own ID or from a sub-module ID, returning null when nothing
 * matches. The database helper walks values() and each sub-module array to seed its tables.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities;

import com.renvozo.res.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 模块定义
 */
public enum Module {
    //美化图模块
    BEAUTIFY_PIC(11, 0, R.string.material_center_module_name_meihua, new SubModule[]{SubModule.FILTER, SubModule.MOSAIC, SubModule.FRAME, SubModule.STICKER, SubModule.WORD, SubModule.MAGIC_PEN, SubModule.MAKEUP}),
    //拼图模块
    PUZZLE(13, 1, R.string.material_center_module_name_pintu, new SubModule[]{SubModule.NEW_PUZZLE_FREE_BACKGROUND, SubModule.NEW_PUZZLE_POSTER, SubModule.NEW_PUZZLE_TEMPLATE, SubModule.NEW_PUZZLE_JOINT, SubModule.NEW_PUZZLE_FREE}),
    //拍摄模块
    CAMERA(15, 2, R.string.material_center_module_name_camera, new SubModule[]{SubModule.CAMERA_STICKER, SubModule.CAMERA_FILTER, SubModule.CAMERA_MUSIC, SubModule.CAMERA_WATERMARK, SubModule.CAMERA_TEXT_STICKER, SubModule.CAMERA_ADVANCED_FILTER}),

    /**
     * Shares sort 0 with BEAUTIFY_PIC and lists SubModule.MAKEUP, which BEAUTIFY_PIC also
     * contains.
     */
    BEAUTIFY_FACE(12, 0, R.string.material_center_module_name_beautify, new SubModule[]{SubModule.MAKEUP});

    private long mId;
    private int mSort;
    private int mModuleNameResId;
    private SubModule[] mSubModule;

    Module(long id, int sort, int nameResId, SubModule[] subModules) {
        mId = id;
        mSort = sort;
        mModuleNameResId = nameResId;
        mSubModule = subModules;
    }

    public long getId() {
        return mId;
    }

    /**
     * Changes the ID on the shared enum constant, so later getId and getModuleByModuleId calls and
     * generated SQL all see the new value; the int argument is widened to long.
     */
    public void setId(int id) {
        this.mId = id;
    }

    public int getSort() {
        return mSort;
    }

    public int getModuleNameResId() {
        return mModuleNameResId;
    }

    public SubModule[] getSubModuleTypes() {
        return mSubModule;
    }

    /**
     * Returns modules ordered by getSort; modules with the same sort keep declaration order. The
     * list is fixed-size, so add and remove throw UnsupportedOperationException.
     */
    public static List<Module> getAllModuleBySort() {
        // values() returns a new array on each call, so sorting this view reorders only that copy;
        // with the current sorts the result is BEAUTIFY_PIC, BEAUTIFY_FACE, PUZZLE, CAMERA.
        List<Module> modules = Arrays.asList(Module.values());
        Collections.sort(modules, (module1, module2) -> module1.getSort() - module2.getSort());
        return modules;
    }

    public static Module getModuleBySubModuleId(long subModuleId) {
        int subModuleLength;
        // Returns the first module in declaration order that lists the ID, so the makeup
        // sub-module resolves to BEAUTIFY_PIC, not BEAUTIFY_FACE; a null sub-module array counts
        // as empty.
        for (Module module : Module.values()) {
            SubModule[] subModules = module.getSubModuleTypes();
            subModuleLength = null == subModules ? 0 : subModules.length;
            for (int subModuleIndex = 0; subModuleIndex < subModuleLength; subModuleIndex++) {
                if (subModules[subModuleIndex].getSubModuleId() == subModuleId) {
                    return module;
                }
            }
        }
        return null;
    }

    public static Module getModuleByModuleId(long moduleId) {
        for (Module module : Module.values()) {
            if (module.getId() == moduleId) {
                return module;
            }
        }
        return null;
    }
}
