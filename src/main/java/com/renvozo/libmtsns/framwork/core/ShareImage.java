/*
 * Holds one Bitmap in a final field for PhotoParams.Builder to read through getBitmap; the bitmap
 * may be null.
 */
package com.renvozo.libmtsns.framwork.core;

import android.graphics.Bitmap;

/**
 * Argument type taken by FacebookShare.PhotoParams.Builder.
 */
public class ShareImage {
    private final Bitmap bitmap;

    public ShareImage(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
