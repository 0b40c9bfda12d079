/*
 * Chooses camera output settings from the device's total memory in MB, falling into one of five
 * bands: zero, up to 512, up to 1024, up to 2048, and above. getPictureSize uses the band to pick
 * one of four size tables, then indexes it with the position stored as a string under "picSize" in
 * the app's default shared preferences. getPicQuality reads that same key but uses the value as an
 * index into PicQualityEnum.values(), so one stored number serves both as a size position and as a
 * quality index. The class also builds a save directory and maps a level to a scale factor.
 */
package com.renvozo.meitupic.camera.settings;

import android.content.Context;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.o.MemoryUtil;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mtxx.setting.PicQualityEnum;

import java.io.File;

public class CameraPicSettings extends StoragePaths{

    private static final String TAG = CameraPicSettings.class.getSimpleName();

    /**
     * Each table has four entries, so a stored "picSize" position must be 0 to 3 or the array
     * lookup throws; the memory band decides which table that position indexes.
     */
    public static final int[] smallSizes = new int[]{640, 854, 1280, 1280};
    public static final int[] normalSizes = new int[]{640, 854, 1280, 1280};
    public static final int[] largeSizes = new int[]{854, 1280, 1800, 1800};
    public static final int[] largestSizes = new int[]{1280, 1800, 2448, 3265};


    /** shared prefs name */
    private static final String PREFS_NAME =
            BaseApplication.getApplication().getPackageName() + "_preferences";
    /**
     * The defaults are kept as strings because the preference is read with getString and then
     * parsed; the large and largest bands both fall back to Normal.
     */
    private static final String smallQualityDefault = String.valueOf(PicQualityEnum.Small.getInt());
    private static final String normalQualityDefault = String.valueOf(PicQualityEnum.Normal.getInt());
    private static final String largeQualityDefault = String.valueOf(PicQualityEnum.Normal.getInt());
    private static final String largestQualityDefault = String.valueOf(PicQualityEnum.Normal.getInt());

    /**
     * Creates the configured channel directory before returning it, and appends a separator so
     * callers can concatenate a file name directly.
     */
    public static String getSaveDirectory() {
        String directory = AppConfig.getInstance().getStoredChannel(BaseApplication.getApplication());
        MemoryUtil.createDirectory(directory);
        return directory+ File.separator;
    }

    public static int getPictureSize() {
        int totalMemory = MemoryUtil.getTotalMemoryMb();
        // This value is used when no band matches, which only a negative memory reading can cause;
        // normalSizes[1] is 854.
        int value = normalSizes[1];

        // A reading of 0 is treated as unknown memory and gets the normal table. For example, 1536
        // MB with no stored value gives default "1", so the result is largeSizes[1] = 1280.
        if(totalMemory == 0){
            int pos = Integer.parseInt(BaseApplication.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("picSize", "1"));
            value = normalSizes[pos];
        }
        else if (totalMemory > 0 && totalMemory <= 512){
            // Only the lowest band defaults to position 0, so a 512 MB device with nothing stored
            // gets smallSizes[0] = 640.
            int pos = Integer.parseInt(BaseApplication.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("picSize", "0"));
            value = smallSizes[pos];
        }
        else if(totalMemory > 512 && totalMemory <= 1024){
            int pos = Integer.parseInt(BaseApplication.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("picSize", "1"));
            value = normalSizes[pos];
        }
        else if(totalMemory > 1024 && totalMemory <= 2048){
            int pos = Integer.parseInt(BaseApplication.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("picSize", "1"));
            value = largeSizes[pos];
        }
        else if(totalMemory > 2048){
            int pos = Integer.parseInt(BaseApplication.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("picSize", "1"));
            value = largestSizes[pos];
        }

        return value;
    }

    /**
     * The band only selects the default string; any stored "picSize" overrides it. For example,
     * 3000 MB with nothing stored parses the Normal default and returns values() at that index.
     */
    public static PicQualityEnum getPicQuality(Context context) {

        int totalMemory = MemoryUtil.getTotalMemoryMb();
        String def = normalQualityDefault;

        if(totalMemory == 0){
            def = normalQualityDefault;
        }
        else if (totalMemory > 0 && totalMemory <= 512){
            def = smallQualityDefault;
        }
        else if(totalMemory > 512 && totalMemory <= 1024){
            def = normalQualityDefault;
        }
        else if(totalMemory > 1024 && totalMemory <= 2048){
            def = largeQualityDefault;

        }
        else if(totalMemory > 2048){
            def = largestQualityDefault;

        }

        // parseInt throws NumberFormatException if the stored string is not numeric.
        int index = Integer.parseInt(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("picSize", def));

        return PicQualityEnum.values()[index];
    }

    /**
     * Negative levels give 0. Otherwise the scale is 0.2 plus 2/15 per level, so level 0 gives 0.2
     * and level 6 gives 0.2 + 0.8 = 1.0.
     */
    public static float levelToScale(int level) {
        if (level < 0) return 0.0F;
        return (float) (0.2 + 0.13333333333333333 * level);
    }
}
