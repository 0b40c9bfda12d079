/*
 * Builds the absolute storage paths that ModuleEnum uses for download targets and install checks.
 * Each path is a static final string computed once, when the class is first loaded, by joining a
 * base directory, File.separator and a fixed name. Later constants are built from earlier ones, so
 * declaration order matters. The base comes either from StorageUtils.getExternalFilesDirPath for
 * the application or from StoragePaths.EXTERNAL_FILES_PATH.
 */
package com.renvozo.meitupic.materialcenter.module;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.storage.StorageUtils;
import com.renvozo.meitupic.camera.settings.StoragePaths;

import java.io.File;

public class ModulePaths {

    /**
     * Depends on BaseApplication.getApplication() at the moment this class is first loaded.
     */
    private static final String FILTER_DIR = StorageUtils.getExternalFilesDirPath(BaseApplication.getApplication()) + File.separator + "filter";

    /**
     * Parent of the four defocus kernel directories below, and the moduleDicPath of the defocus
     * constants in ModuleEnum.
     */
    protected static final String KERNEL_DIR = StorageUtils.getExternalFilesDirPath(BaseApplication.getApplication()) + File.separator + "kernel";

    /**
     * Holds the single-file models and is the default moduleDicPath for constants built with the
     * short constructor.
     */
    protected static final String MODULE_DIR = FILTER_DIR + File.separator + "module";

    /************************* SegmentDetect 模块 *******************************/
    protected static final String BODY_DETECT_MODEL = MODULE_DIR + File.separator + "photo_bodydetect.model";
    protected static final String SEGMENT_DETECT_MODEL = MODULE_DIR + File.separator + "m_r_b_a_1.6.0.bin";

    /************************* FaceMask 模块 *******************************/
    protected static final String MULTI_LINEAR_MODEL_DIR = StoragePaths.EXTERNAL_FILES_PATH + File.separator + "MultiLinearModel_Sparse";

    //ContourVertex bin
    protected static final String CONTOUR_VERTEX_FILE = MULTI_LINEAR_MODEL_DIR + File.separator + "ContourVertex.bin";
    //UV bin
    protected static final String UV_MAP_FILE = MULTI_LINEAR_MODEL_DIR + File.separator + "UVmap_3DObj.bin";
    //Lmk bin
    protected static final String LANDMARK_FILE = MULTI_LINEAR_MODEL_DIR + File.separator + "Lanmark.bin";
    //ExpressMat bin
    protected static final String EXPRESS_MAT_FILE = MULTI_LINEAR_MODEL_DIR + File.separator + "ExpressMat_InitParam.bin";
    //Model core bin
    protected static final String MODEL_CORE_FILE = MULTI_LINEAR_MODEL_DIR + File.separator + "ModelCore.bin";

    /************************* Hair 模块 *******************************/
    protected static final String HAIR_MODEL = MODULE_DIR + File.separator + "hairmerge.model";

    /************************* Skin 模块 *******************************/
    protected static final String SKIN_MODEL = MODULE_DIR + File.separator + "skinmerge.model";

    /************************* 3D 模块 *******************************/
    protected static final String BINS_DIR = StoragePaths.EXTERNAL_FILES_PATH + File.separator + "Bins";
    /**
     * These three files are what ModuleEnum.MODULE_3D checks in isUsable.
     */
    protected static final String MEITU_BIN = BINS_DIR + File.separator + "Meitu2did2.bin";
    protected static final String SFM_BIN = BINS_DIR + File.separator + "sfm_3448.bin";
    protected static final String EXPRESSION_BIN = BINS_DIR + File.separator + "expression_3448.bin";

    /************************* Defocus 模块 *******************************/
    public static final String DISK_DEFOCUS_DIR = KERNEL_DIR + File.separator + "2_Disk";
    /**
     * Public, unlike the protected paths above, so code outside this package can reach the defocus
     * directories.
     */
    public static final String ROTATION_SOFT_SPINDLE_DIR = KERNEL_DIR + File.separator + "6_ROTATION_SOFT_SPINDLE";
    public static final String HEART_DIR = KERNEL_DIR + File.separator + "7_Heart";
    public static final String HEXAGONAL_DIR = KERNEL_DIR + File.separator + "4_Hexagonal";

}
