/*
 * Each method ignores every argument, a null image included, and returns true, so true never
 * signals changed pixels.
 */
package com.renvozo.core.processor;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

/**
 * Stand-in for the maker's skin beautification (image SDK). Plain: the picture is left as it is.
 */
public class BeautyProcessor {

    public static boolean skinBeauty(NativeBitmap image, FaceData faceData, InterPoint interPoint, MteDict dict, float level) {
        return true;
    }

    public static boolean skinBeauty(NativeBitmap image, FaceData faceData, InterPoint interPoint, boolean fast, float level) {
        return true;
    }

    public static boolean skinBeautyInternational(NativeBitmap image, FaceData faceData, InterPoint interPoint, int type, float strength) {
        return true;
    }

    public static boolean skinWhitening(NativeBitmap image, float level) {
        return true;
    }

    public static boolean skinColorAdjust(NativeBitmap image, float level) {
        return true;
    }

    public static boolean scenarioBeautify(NativeBitmap image, FaceData faceData, InterPoint interPoint, int scenarioId, float intensity) {
        return true;
    }
}
