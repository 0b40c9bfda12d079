package com.renvozo.core.processor;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

/**
 * Stand-in for the maker's eye brightening (image SDK). Plain: the picture is left as it is.
 */
public class EyeBrightProcessor {

    public static boolean autoBrightEyeOstu(NativeBitmap image, FaceData faceData, InterPoint interPoint, MteDict dict, float level, int multiFaceOp) {
        return true;
    }

    public static boolean autoBrightEyeOstu(NativeBitmap image, FaceData faceData, InterPoint interPoint, float level, int multiFaceOp) {
        return true;
    }

    public static boolean brightProc(NativeBitmap image, MteDict dict) {
        return true;
    }
}
