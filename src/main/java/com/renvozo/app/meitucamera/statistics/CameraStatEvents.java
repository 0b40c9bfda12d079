/*
 * Defines the statistics events the camera reports, each as a key string paired with an integer,
 * and on class load registers the labels that camera settings in CameraPrefs show. Any first use
 * of the class, such as reading one of the event entries, runs the static block, which calls
 * ensureInitialized; registerDisplayLabels then maps stored setting values to labels for delay,
 * flash, photo ratio and skin-care level.
 */
package com.renvozo.app.meitucamera.statistics;

import com.renvozo.meitupic.camera.settings.CameraPrefs;

import java.util.AbstractMap;
import java.util.HashMap;

public class CameraStatEvents {

    /**
     * Set after the labels are registered; guards against registering them more than once.
     */
    private static boolean initialized = false;

    static {
        // Runs before the entry fields below are assigned, which is harmless because label
        // registration does not read them.
        CameraStatEvents.ensureInitialized();
    }

    /**
     * Prize-claw entry shown after a camera save. The original key constant (MtxxStatEvents) is
     * not in the tree; this name is this app's own.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> PRIZE_CLAW_ENTRY = new AbstractMap.SimpleEntry<>("prizeclaw_entrance", 1);
    /**
     * Every entry shown pairs its key with the value 1; callers pass the entry itself, as
     * MaterialScrollListener does with CAMERA_AR_EFFECT_SHOW to EventReporter.dispatchEvent.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> SETTING_FILTER = new AbstractMap.SimpleEntry<>("setting_filter", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_SETTING = new AbstractMap.SimpleEntry<>("camera_setting", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_PHOTO_PAGE_ICON = new AbstractMap.SimpleEntry<>("camera_photopageicon", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_TAKE_PHOTO_NEW = new AbstractMap.SimpleEntry<>("camera_takephotonew", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_TAKE_VIDEO = new AbstractMap.SimpleEntry<>("camera_takevideo", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_OUTPUT_FPS = new AbstractMap.SimpleEntry<>("camera_outputfps", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_OUTPUT_FPS_ERROR = new AbstractMap.SimpleEntry<>("camera_outputfps_error", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_TAKE_VIDEO_SECTION = new AbstractMap.SimpleEntry<>("camera_takevideosection", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_VIDEO_SECTION_CONFIRM = new AbstractMap.SimpleEntry<>("camera_videosectionconfirm", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_VIDEO_DELETE = new AbstractMap.SimpleEntry<>("camera_videodelete", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_TAKE_BACK_NEW = new AbstractMap.SimpleEntry<>("camera_takebacknew", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_ALBUM_CLICK = new AbstractMap.SimpleEntry<>("camera_albumclick", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_AR_SHOW = new AbstractMap.SimpleEntry<>("camera_Arshow", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_AR_SWITCH_CLICK = new AbstractMap.SimpleEntry<>("camera_arswitchclic", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_FILTER_SHOW = new AbstractMap.SimpleEntry<>("camera_filtershow", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_FILTER_IN_CUT = new AbstractMap.SimpleEntry<>("camera_filterincut", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> AR_OPERATION_ICON_SHOW = new AbstractMap.SimpleEntry<>("AR_operationiconshow", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_AR_EFFECT_SHOW = new AbstractMap.SimpleEntry<>("camera_Areffectshow", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_ALBUM_CHOOSE = new AbstractMap.SimpleEntry<>("camera_albumchoose", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_PHOTO_CONFIRM = new AbstractMap.SimpleEntry<>("camera_photoconfirm", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_CLEAR_SCREEN = new AbstractMap.SimpleEntry<>("camera_clearscreen", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_PHOTO_OK_CLICK = new AbstractMap.SimpleEntry<>("camera_photookclick", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_SHARE_CLICK = new AbstractMap.SimpleEntry<>("camera_shareclick", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_POST_CLICK = new AbstractMap.SimpleEntry<>("camera_postclick", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_VIDEO_CONFIRM = new AbstractMap.SimpleEntry<>("camera_videoconfirm", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_MUSIC_AUDITION = new AbstractMap.SimpleEntry<>("camera_musicaudition", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_VIDEO_OK_CLICK = new AbstractMap.SimpleEntry<>("camera_videookclick", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_SHARE_VIDEO = new AbstractMap.SimpleEntry<>("camera_sharetomeipai", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_PHOTO_DISCARD = new AbstractMap.SimpleEntry<>("camera_photodiscard", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_VIDEO_DISCARD = new AbstractMap.SimpleEntry<>("camera_videodiscard", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> VIDEO_COVER_CLICK = new AbstractMap.SimpleEntry<>("video_coverclick", 1);

    /**
     * Uses the same key string as CAMERA_VIDEO_OK_CLICK, so events sent with either entry carry
     * the same key.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_VIDEO_EDIT_OK_CLICK = new AbstractMap.SimpleEntry<>("camera_videookclick", 1);

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_VIDEO_CHOOSE = new AbstractMap.SimpleEntry<>("camere_videochoose", 1);


    /**
     * 开启初始化
     */
    public static void ensureInitialized() {
        // Later calls do nothing; because the flag is set only after registerDisplayLabels
        // returns, an exception there leaves it false and the next call tries again.
        if (!initialized) {
            registerDisplayLabels();
        }
        initialized = true;
    }

    /**
     * 注册显示配置
     */
    private static void registerDisplayLabels() {
        // Keys are the delay in seconds, 0, 3 or 6; a stored value outside these three has no
        // label in this map.
        HashMap<Integer, String> delayPhotographValues = new HashMap<>();
        delayPhotographValues.put(0, "不延时");
        delayPhotographValues.put(3, "延时3s");
        delayPhotographValues.put(6, "延时6s");
        // Each map is handed to the matching preference in CameraPrefs, one call per setting.
        CameraPrefs.delayPhotographPref.setDisplayNames(delayPhotographValues);

        // Keys are the flash mode strings off, auto, torch and on, each with its own label.
        HashMap<String, String> flashLightValues = new HashMap<>();
        flashLightValues.put("off", "后置闪光关");
        flashLightValues.put("auto", "后置闪光自动");
        flashLightValues.put("torch", "后置闪光长亮");
        flashLightValues.put("on", "后置闪光开");
        CameraPrefs.flashLightPref.setDisplayNames(flashLightValues);

        // Keys are width-to-height ratios as floats, so a lookup matches only the exact same
        // float: 4f / 3f gives 1.3333334F and maps to 4:3, 16f / 9f gives 1.7777778F and maps to
        // the full-screen label, and 1.0F maps to 1:1.
        HashMap<Float, String> ratioValues = new HashMap<>();
        ratioValues.put(1.3333334F, "4:3");
        ratioValues.put(1.0F, "1:1");
        ratioValues.put(1.7777778F, "全屏");
        CameraPrefs.photoRatioPref.setDisplayNames(ratioValues);

        // Level -1 gets a label meaning none, and levels 0 to 6 are shown one higher, so a stored
        // level of 2 appears as 3 and the top level 6 as 7.
        HashMap<Integer, String> skinCareLevels = new HashMap<>();
        skinCareLevels.put(-1, "无");
        skinCareLevels.put(0, "1");
        skinCareLevels.put(1, "2");
        skinCareLevels.put(2, "3");
        skinCareLevels.put(3, "4");
        skinCareLevels.put(4, "5");
        skinCareLevels.put(5, "6");
        skinCareLevels.put(6, "7");
        CameraPrefs.skinCareLevelPref.setDisplayNames(skinCareLevels);
    }

}
