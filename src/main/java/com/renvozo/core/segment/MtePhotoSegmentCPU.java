/*
 * Segmentation base class whose detect_nativeBitmap overloads do no work: regardless of input, one
 * returns a null Bitmap and the other returns false.
 */
package com.renvozo.core.segment;

import android.graphics.Bitmap;

import com.renvozo.core.types.NativeBitmap;

public class MtePhotoSegmentCPU  {

    public Bitmap detect_nativeBitmap(NativeBitmap srcBitmap) {
        return null;
    }

    @Deprecated
    public boolean detect_nativeBitmap(NativeBitmap srcBitmap, NativeBitmap maskBitmap) {
        return false;
    }

}
