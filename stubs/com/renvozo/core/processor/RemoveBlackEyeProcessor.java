/*
 * All five overloads return true, ignoring mask, dictionary, levels and face data, even when the
 * image is null.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

/**
 * Stand-in for the maker's dark circle removal (image SDK). Plain: the picture is left as it is.
 */
public class RemoveBlackEyeProcessor {

    public static boolean autoRemoveBlackEyeOpt(NativeBitmap image, FaceData faceData, InterPoint interPoint, MteDict dict, float level, int multiFaceOp) {
        return true;
    }

    public static boolean autoRemoveBlackEyeOpt(NativeBitmap image, FaceData faceData, InterPoint interPoint, float a, float level, float b, int c) {
        return true;
    }

    public static boolean autoRemoveBlackEyeOpt(NativeBitmap image, FaceData faceData, InterPoint interPoint, float a, float level, float b, int c, int multiFaceOp) {
        return true;
    }

    public static boolean autoRemoveBlackEyeOpt(Bitmap image, FaceData faceData, InterPoint interPoint, float a, float level, float b, int c) {
        return true;
    }

    public static boolean removeBlackEye(NativeBitmap image, Bitmap mask) {
        return true;
    }
}
