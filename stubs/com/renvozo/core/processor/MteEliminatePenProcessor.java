package com.renvozo.core.processor;

import android.graphics.Bitmap;
import com.renvozo.core.types.NativeBitmap;

/**
 * Stand-in for the maker's eliminating pen (image SDK). Plain: the picture is left as it is.
 */
public class MteEliminatePenProcessor {

    public static boolean eliminatePen(NativeBitmap image, Bitmap mask) {
        return true;
    }
}
