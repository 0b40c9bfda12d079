package com.renvozo.core.processor;

import com.renvozo.core.types.NativeBitmap;

/**
 * Stand-in for the maker's enhance masks (image SDK). Plain: the picture is left as it is, and the shadow/highlight mask is an empty one of its size.
 */
public class EnhanceProcessor {

    public static NativeBitmap getShadowHighLightMask(NativeBitmap image, int radius) {
        return image != null ? NativeBitmap.createBitmap(image.getWidth(), image.getHeight()) : NativeBitmap.createBitmap();
    }
}
