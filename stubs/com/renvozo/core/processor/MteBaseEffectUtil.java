package com.renvozo.core.processor;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

/**
 * Stand-in for the maker's face brightness measure (image SDK). Plain: the picture is left as it is, and no face brightness is measured.
 */
public class MteBaseEffectUtil {

    public static int[] avgFaceBright(NativeBitmap image, FaceData faceData, int faceIndex) {
        return new int[]{0, 0, 0};
    }
}
