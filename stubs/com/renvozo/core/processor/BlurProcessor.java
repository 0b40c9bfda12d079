package com.renvozo.core.processor;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

/**
 * Stand-in for the maker's background blur (image SDK). Plain: the picture is left as it is.
 */
public class BlurProcessor {

    public static boolean filmFocus(NativeBitmap image, FaceData faceData, MteDict dict, float level) {
        return true;
    }
}
