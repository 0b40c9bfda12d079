package com.renvozo.makeup.image;

import android.graphics.Bitmap;

import com.renvozo.core.types.NativeBitmap;

/**
 * Stand-in for the maker's makeup picture holder (makeup SDK): the picture loaded for the makeup
 * renderer. The stand-in renderer draws no makeup, so the result is the picture as loaded.
 */
public class MtImageControl {

    private static final MtImageControl INSTANCE = new MtImageControl();

    private NativeBitmap image;
    private int maxShowSize;

    public static MtImageControl instance() {
        return INSTANCE;
    }

    public synchronized void setMaxShowSize(int maxShowSize) {
        this.maxShowSize = maxShowSize;
    }

    public synchronized void loadFromImageNativeBitmap(NativeBitmap source) {
        release();
        image = source != null ? source.copy() : null;
    }

    /** A copy of the result picture, or null when none is loaded. */
    public synchronized Bitmap getImage(int type, float scale) {
        return image != null ? image.getImage() : null;
    }

    public synchronized void release() {
        if (image != null) {
            image.recycle();
            image = null;
        }
    }
}
