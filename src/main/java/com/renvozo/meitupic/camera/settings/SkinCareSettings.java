/*
 * Defines the skin-care level option, with allowed levels -1 through 6. It also maps a level to an
 * intensity: 20 plus 10 per level for levels 0 to 6, and 0 for -1 or any other value.
 */
package com.renvozo.meitupic.camera.settings;

import com.renvozo.library.uxkit.util.preference.Option;

import java.util.Arrays;

/**
 * 磨皮设置选项
 */
public class SkinCareSettings {
    public static class SkinCareLevelPref extends Option<Integer> {
        /**
         * The changed argument is passed through unchanged as Option's trailing boolean.
         */
        public SkinCareLevelPref(int defaultValue, boolean changed) {
            super("ModularCameraPrefs_flavor_MeituCamera", "key_camera_image_process_skin_care_level", defaultValue,
                    Arrays.asList(-1, 0, 1, 2, 3, 4, 5, 6), changed);
        }

        /**
         * For example, level 3 gives 50 and level 6 gives 80. Level -1, which the option allows,
         * falls to the default case and gives 0.
         */
        public static int mapLevelToValue(int level) {
            int v;
            switch (level) {
                case 0:
                    v = 20;
                    break;
                case 1:
                    v = 30;
                    break;
                case 2:
                    v = 40;
                    break;
                case 3:
                    v = 50;
                    break;
                case 4:
                    v = 60;
                    break;
                case 5:
                    v = 70;
                    break;
                case 6:
                    v = 80;
                    break;
                default:
                    v = 0;
                    break;
            }
            return v;
        }

    }


}
