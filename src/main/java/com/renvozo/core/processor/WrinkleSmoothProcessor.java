/*
 * Passes an image, an auxiliary Bitmap and an integer level to native smoothing routines. The
 * image goes either as a NativeBitmap handle or directly as an Android Bitmap. Both entry points
 * need both images to be non-null; otherwise they log an error under tag "lier" and return false
 * without calling native code. On a call, they log the elapsed milliseconds at debug level.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

/**
 * <b>去法令纹 处理器</b>
 */
public class WrinkleSmoothProcessor extends NativeBaseClass {

    /**
     * 去法令纹
     * 
     * @param bitmap 需要处理的图片
     * @param face_points 辅助图
     * @param level 美化程度
     * @return 是否处理成功,仅供参考
     */
    public static boolean wrinkleSmooth(NativeBitmap bitmap, Bitmap face_points, int level) {
        boolean result = false;

        // Unlike the teeth processor, the auxiliary image is mandatory: a null face_points skips
        // the native call entirely.
        if (bitmap != null && face_points != null) {

            long start = System.currentTimeMillis();
            // Level is forwarded unchecked; no range is enforced in Java.
            result = nativeWrinkleSmooth(bitmap.nativeInstance(), face_points, level);
            NDebug.d("lier", "WrinkleSmoothProcessor wrinkleSmooth (" + bitmap.getWidth() + "," + bitmap.getHeight()
                    + ") use " + (System.currentTimeMillis() - start) + "ms");
        } else {
            NDebug.e("lier", "ERROR:WrinkleSmoothProcessor wrinkleSmooth data is null");
        }

        return result;
    }

    /**
     * 去法令纹
     * 
     * @param bitmap 需要处理的图片
     * @param face_points 辅助图
     * @param level 美化程度
     * @return 是否处理成功,仅供参考
     */
    public static boolean wrinkleSmooth(Bitmap bitmap, Bitmap face_points, int level) {
        boolean result = false;

        if (bitmap != null && face_points != null) {

            long start = System.currentTimeMillis();
            // The Android Bitmap goes to native code directly instead of through a handle.
            result = nativeWrinkleSmooth_bitmap(bitmap, face_points, level);
            NDebug.d("lier", "WrinkleSmoothProcessor wrinkleSmooth (" + bitmap.getWidth() + "," + bitmap.getHeight()
                    + ")use " + (System.currentTimeMillis() - start) + "ms");
        } else {
            NDebug.e("lier", "ERROR:WrinkleSmoothProcessor wrinkleSmooth data is null");
        }

        return result;
    }

    /**
     * Counterpart of nativeWrinkleSmooth that takes the image as a Bitmap object.
     */
    private static native boolean nativeWrinkleSmooth_bitmap(Bitmap bitmap, Bitmap face_points, int level);

    /**
     * 在C层的去法令纹
     * 
     * @param nativeBitmapHandle 需要处理的图片句柄
     * @param face_points 辅助图
     * @param level 美化程度
     * @return 是否处理成功,仅供参考
     */
    private static native boolean nativeWrinkleSmooth(long nativeBitmapHandle, Bitmap face_points, int level);
}
