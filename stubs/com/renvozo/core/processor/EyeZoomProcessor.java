package com.renvozo.core.processor;

import android.graphics.PointF;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.NativeBitmap;

/**
 * Stand-in for the maker's eye enlarging (image SDK). Plain: the picture is left as it is.
 */
public class EyeZoomProcessor {

    public static boolean autoZoomEye(NativeBitmap image, InterPoint interPoint, MteDict dict, float level, int multiFaceOp) {
        return true;
    }

    public static boolean autoZoomEye(NativeBitmap image, InterPoint interPoint, float level, int multiFaceOp) {
        return true;
    }

    public static boolean renderProc(NativeBitmap image, PointF center, float radius, int level) {
        return true;
    }
}
