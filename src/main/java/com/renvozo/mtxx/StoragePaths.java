/*
 * Directory path constants built under StorageDirs.getTemplateDirectory(). Seven dot-prefixed top
 * folders are used: .beautify, .retouch, .cloud_filter, .import, .header, .external and .puzzle,
 * with feature subfolders under .beautify, .retouch and .puzzle. The values are computed once at
 * class initialization, so a later change of the template directory is not reflected. Example:
 * with a template directory T, SMART_DIR is T/.beautify/smart. The paths are strings only; nothing
 * here creates the folders.
 */
package com.renvozo.mtxx;

import com.renvozo.mtxx.config.StorageDirs;

import java.io.File;

public class StoragePaths {
    private static final String TAG = StoragePaths.class.getSimpleName();
    /**
     * The nine beautify subfolders below are built from this value. These fields are not
     * compile-time constants, so static initialization follows declaration order, and a derived
     * path declared above its base would see null and produce a path starting with null.
     */
    public static final String BEAUTIFY_DIR = StorageDirs.getTemplateDirectory() + File.separator + ".beautify";
    /**
     * 智能美颜模块
     */
    public static final String SMART_DIR = BEAUTIFY_DIR + File.separator + "smart";
    /**
     * 美白模块
     */
    public static final String WHITEN_DIR = BEAUTIFY_DIR + File.separator + "whiten";
    /**
     * 美高模块
     */
    public static final String HEIGHTEN_DIR = BEAUTIFY_DIR + File.separator + "heighten";
    /**
     * 大眼模块
     */
    public static final String ZOOM_EYES_DIR = BEAUTIFY_DIR + File.separator + "zoom_eyes";
    /**
     * 亮眼模块
     */
    public static final String BRIGHT_EYES_DIR = BEAUTIFY_DIR + File.separator + "bright_eyes";
    /**
     * 去黑眼圈模块
     */
    public static final String REMOVE_BLACK_EYES_DIR = BEAUTIFY_DIR + File.separator + "remove_black_eyes";
    /**
     * 除皱模块
     */
    public static final String REMOVE_WRINKLE_DIR = BEAUTIFY_DIR + File.separator + "remove_wrinkle";
    /**
     * 瘦脸模块
     */
    public static final String SLIM_SHAPE_DIR = BEAUTIFY_DIR + File.separator + "slim_shape";
    /**
     * 祛痘模块
     */
    public static final String REMOVE_ACNE_DIR = BEAUTIFY_DIR + File.separator + "remove_acne";
    /**
     * 美容美型
     */
    public static final String RETOUCH_DIR = StorageDirs.getTemplateDirectory() + File.separator + ".retouch";
    /**
     * 一键美化模块
     */
    public static final String AUTO_RETOUCH_DIR = RETOUCH_DIR + File.separator + "auto_retouch";
    /**
     * Built from RETOUCH_DIR like its ten retouch siblings, so it must stay below that
     * declaration.
     */
    public static final String EDIT_DIR = RETOUCH_DIR + File.separator + "edit";
    /**
     * 定位模糊模块
     */
    public static final String AROUND_BLUR_DIR = RETOUCH_DIR + File.separator + "around_blur";
    public static boolean isEnabled = true;
    public static final String TEXT_DIR = RETOUCH_DIR + File.separator + "text";
    /**
     * 贴纸模块
     */
    public static final String STICKER_DIR = RETOUCH_DIR + File.separator + "sticker";

    /**
     * 滤镜模块
     */
    public static final String FILTER_DIR = RETOUCH_DIR + File.separator + "filter";
    /**
     * 美妆模块
     */
    public static final String MAKEUP_DIR = RETOUCH_DIR + File.separator + "makeup";
    /**
     * 画框模块
     */
    public static final String FRAME_DIR = RETOUCH_DIR + File.separator + "frame";
    /**
     * 魔法笔模块
     */
    public static final String MAGIC_PEN_DIR = RETOUCH_DIR + File.separator + "magic_pen";
    /**
     * 马赛克模块
     */
    public static final String MOSAIC_DIR = RETOUCH_DIR + File.separator + "mosaic";
    public static final String REMOVER_DIR = RETOUCH_DIR + File.separator + "remover";
    /**
     * 云端滤镜
     */
    public static final String CLOUD_FILTER_DIR = StorageDirs.getTemplateDirectory() + File.separator + ".cloud_filter";

    /**
     * 导入模块
     */
    public static final String IMPORT_DIR = StorageDirs.getTemplateDirectory() + File.separator + ".import";
    /**
     * Top-level folder directly under the template directory, built the same way as IMPORT_DIR.
     */
    public static final String HEADER_DIR = StorageDirs.getTemplateDirectory() + File.separator + ".header";
    public static final String EXTERNAL_DIR = StorageDirs.getTemplateDirectory() + File.separator + ".external";

    /**
     * 拼图模块
     */
    public static final String PUZZLE_DIR = StorageDirs.getTemplateDirectory() + File.separator + ".puzzle";
    /**
     * 拼图模块--拼图模块
     */
    public static final String TEMPLATE_DIR = PUZZLE_DIR + File.separator + "template";
    /**
     * 拼图模块--自由拼图
     */
    public static final String FREEDOM_DIR = PUZZLE_DIR + File.separator + "freedom";
    /**
     * 拼图模块--海报拼图
     */
    public static final String POSTER_DIR = PUZZLE_DIR + File.separator + "poster";
    /**
     * The fourth puzzle subfolder, derived from PUZZLE_DIR, so it must stay below that
     * declaration.
     */
    public static final String JOINT_DIR = PUZZLE_DIR + File.separator + "joint";

}
