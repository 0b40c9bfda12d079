package com.renvozo.core.processor;

import com.renvozo.core.types.NativeBitmap;

/**
 * Stand-in for the maker's vignette (image SDK). Plain: the picture is left as it is.
 */
public class DarkCornerProcessor {

    public static boolean darkCorner(NativeBitmap image, int type, float level) {
        return true;
    }
}
