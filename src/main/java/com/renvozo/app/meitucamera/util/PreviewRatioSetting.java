/*
 * Lets a caller switch the photo ratio preference temporarily and put it back later. saveRatio
 * copies the current ratio into a shared-preferences backup before it selects the new one.
 * restoreSavedRatio reselects the backup and resets it to the sentinel, so the two must be called
 * in that order. For example, with a current ratio of 1.33, saveRatio(1.0) followed by restore
 * gives 1.33 again.
 */
package com.renvozo.app.meitucamera.util;

import com.renvozo.meitupic.camera.settings.CameraPrefs;

public class PreviewRatioSetting {
    private static final String SP_NAME = "setting";
    //备份的预览比例
    private static final String SP_KEY_USER_SELECTED_PREVIEW_RATIO = "sp_key_user_selected_preview_ratio";
    /**
     * Sentinel meaning no backup is stored; a real backup equal to -1 would be treated as absent.
     */
    private static final float DEFAULT_RATIO = -1;

    public PreviewRatioSetting() {
    }

    /**
     * 获取本地记录的比例设置值sp_key_user_selected_preview_ratio
     */
    public float getSavedRatio(){
        return com.renvozo.library.util.prefs.SharedPreferencesUtils.getFloat(SP_NAME,SP_KEY_USER_SELECTED_PREVIEW_RATIO, DEFAULT_RATIO);
    }

    /**
     * 清除本地保存的比例设置值sp_key_user_selected_preview_ratio
     */
    public void clearSavedRatio(){
        com.renvozo.library.util.prefs.SharedPreferencesUtils.putFloat(SP_NAME,SP_KEY_USER_SELECTED_PREVIEW_RATIO, DEFAULT_RATIO);
    }


    /**
     * 保存比例，保存新值前先备份当前值
     */
    public void saveRatio(float ratio) {
        // A second saveRatio before any restore overwrites the backup with the ratio chosen by the
        // first call, so only one step can be undone.
        com.renvozo.library.util.prefs.SharedPreferencesUtils.putFloat( SP_NAME,SP_KEY_USER_SELECTED_PREVIEW_RATIO, CameraPrefs.photoRatioPref.getValue().floatValue());
        CameraPrefs.photoRatioPref.selectValue(Float.valueOf(ratio));
    }

    /**
     * 检测本地sp_key_user_selected_preview_ratio是否有值，有的话就还原为该值并清除记录
     * @return 是否还原了保存值
     */
    public boolean restoreSavedRatio() {
        boolean restored = false;
        float savedRatio = getSavedRatio();
        if (savedRatio != DEFAULT_RATIO) {
            CameraPrefs.photoRatioPref.selectValue(Float.valueOf(savedRatio));
            restored = true;
            clearSavedRatio();
        }
        return restored;
    }
}
