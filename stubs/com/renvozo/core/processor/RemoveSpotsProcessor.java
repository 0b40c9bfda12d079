/*
 * Each overload returns true, ignoring mask, count and face data, even for null input.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

/**
 * Stand-in for the maker's spot removal (image SDK). Plain: the picture is left as it is.
 */
public class RemoveSpotsProcessor {

    public static boolean autoRemoveSpots2(NativeBitmap image, FaceData faceData, InterPoint interPoint) {
        return true;
    }

    public static boolean autoRemoveSpots2(NativeBitmap image, FaceData faceData, InterPoint interPoint, int multiFaceOp) {
        return true;
    }

    public static boolean autoRemoveSpots2(NativeBitmap image, FaceData faceData, InterPoint interPoint, MteDict dict, float level, int multiFaceOp) {
        return true;
    }

    public static boolean removeSpots(NativeBitmap image, Bitmap mask, int count, int coef) {
        return true;
    }
}
