/*
 * All five overloads ignore their arguments and return true, even for a null image or interPoint.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;
import android.graphics.PointF;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.NativeBitmap;

/**
 * Stand-in for the maker's face slimming (image SDK). Plain: the picture is left as it is.
 */
public class FaceSlimProcessor {

    public static boolean autoSlimFace(NativeBitmap image, InterPoint interPoint, MteDict dict, float level, int multiFaceOp) {
        return true;
    }

    public static boolean autoSlimFace(NativeBitmap image, InterPoint interPoint, float level, int multiFaceOp) {
        return true;
    }

    public static boolean autoSlimFace(NativeBitmap image, InterPoint interPoint, float a, float b, float c, float d, float e, float f, float g, float h) {
        return true;
    }

    public static boolean autoSlimFace(Bitmap image, InterPoint interPoint, float a, float b, float c, float d, float e, float f, float g, float h) {
        return true;
    }

    public static boolean renderProc(NativeBitmap image, PointF start, PointF end, float radius, float strength) {
        return true;
    }
}
