package com.renvozo.core.processor;

import android.graphics.Bitmap;
import com.renvozo.core.types.NativeBitmap;

/**
 * Stand-in for the maker's skin colour adjustment (image SDK). Plain: the picture is left as it is.
 */
public class AdjustSkinProcessor {

    public static boolean skinWhitening(NativeBitmap image, float level) {
        return true;
    }

    public static boolean adjustSkin(NativeBitmap image, Bitmap skinMask, float level) {
        return true;
    }
}
