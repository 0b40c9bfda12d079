/*
 * Every overload returns true without opening configPath or lutPath or touching the image, so a
 * missing config file still yields true.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

/**
 * Stand-in for the maker's filter renderer (image SDK). Plain: the picture is left as it is.
 */
public class FilterProcessor {

    public static boolean renderProc(NativeBitmap image, int filterId, float alpha) {
        return true;
    }

    public static boolean renderProc(NativeBitmap image, FaceData faceData, int filterId, float alpha, int type) {
        return true;
    }

    public static boolean renderProc_online(Bitmap image, String configPath, boolean inAssets, float alpha) {
        return true;
    }

    public static boolean renderProc_online(NativeBitmap image, FaceData faceData, InterPoint interPoint, String configPath, boolean inAssets, float alpha) {
        return true;
    }

    public static boolean renderProc_online(NativeBitmap image, FaceData faceData, InterPoint interPoint, String configPath, boolean inAssets, float alpha, Bitmap hairMask, Bitmap bodyMask) {
        return true;
    }

    public static boolean renderLutProc(NativeBitmap image, String lutPath, float alpha) {
        return true;
    }

    public static boolean renderLutProc(Bitmap image, String lutPath, float alpha) {
        return true;
    }
}
