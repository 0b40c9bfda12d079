/*
 * Wraps native teeth-whitening routines: an automatic variant and an optimized automatic variant,
 * each offered for a NativeBitmap (passed as its native handle) and for an Android Bitmap (passed
 * directly). A third pair, whiteProc, skips face data and applies a fixed lookup-table asset
 * through FilterProcessor.renderLutProc. Every entry point checks the image for null first, times
 * only the processing call in wall-clock milliseconds, and logs the image size with the duration.
 * It returns false when the image is null, so a false result alone does not say whether input was
 * missing or processing failed. Face points are optional and go to native code as handle 0 when
 * null. The only shared state is the constant LUT path.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

/**
 * 美牙
 */
public class TeethBeautyProcessor extends NativeBaseClass {
    /**
     * Asset path of the whitening lookup table, shared by both whiteProc overloads and always
     * applied at full strength 1f.
     */
    private static final String lut_teeth = "assets/style/whiteLut";


    /**
     * 自动化美牙
     * 
     * @return 是否美牙成功,仅供参考
     */
    public static boolean autoTeethBeauty(NativeBitmap bitmap, InterPoint face_points, float strength) {
        // Stays false on the null branch, so a null bitmap and a failed native call return the
        // same value; only the log tells them apart.
        boolean result = false;
        if (bitmap != null) {

            long start = System.currentTimeMillis();
            // A null InterPoint is sent as handle 0 instead of throwing. Strength is passed
            // through with no range check here.
            result = nativeAutoTeethBeauty(bitmap.nativeInstance(), face_points == null ? 0 : face_points.nativeInstance(), strength);
            long end = System.currentTimeMillis();
            // The duration covers only the native call; for example, start 1000 and end 1045 logs
            // "use45 ms" (no space, as concatenated).
            NDebug.i(NDebug.TAG, "effectcore autoTeethBeauty(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (end - start)
                    + " ms");
        } else {
            NDebug.i(NDebug.TAG, "effectcore autoTeethBeauty bitmap is null.");
        }

        return result;
    }

    /**
     * Same flow as the NativeBitmap overload, but the Android Bitmap object itself crosses into
     * native code through the _bitmap variant.
     */
    public static boolean autoTeethBeauty(Bitmap bitmap, InterPoint face_points, float strength) {
        boolean result = false;
        if (bitmap != null) {

            long start = System.currentTimeMillis();
            result = nativeAutoTeethBeauty_bitmap(bitmap, face_points == null ? 0 : face_points.nativeInstance(), strength);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore autoTeethBeauty(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (end - start)
                    + " ms");
        } else {
            NDebug.i(NDebug.TAG, "effectcore autoTeethBeauty bitmap is null.");
        }

        return result;
    }

    /**
     * Receives the Java Bitmap directly; face points arrive as a handle where 0 means none.
     */
    private static native boolean nativeAutoTeethBeauty_bitmap(Bitmap bitmap, long face_points, float strength);

    /**
     * Receives the handle from NativeBitmap.nativeInstance() rather than a Java object.
     */
    private static native boolean nativeAutoTeethBeauty(long nativeBitmap, long face_points, float strength);

    /**
     * 自动化美牙优化版
     *
     * @return 是否美牙成功,仅供参考
     */
    public static boolean autoTeethBeautyOptim(NativeBitmap bitmap, InterPoint face_points, float strength) {
        boolean result = false;
        if (bitmap != null) {

            long start = System.currentTimeMillis();
            // The optimized path converts its arguments exactly like autoTeethBeauty; only the
            // native entry differs.
            result = nativeAutoTeethBeautyOptim(bitmap.nativeInstance(), face_points == null ? 0 : face_points.nativeInstance(), strength);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore autoTeethBeautyOptim(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (end - start)
                    + " ms");
        } else {
            NDebug.i(NDebug.TAG, "effectcore autoTeethBeautyOptim bitmap is null.");
        }

        return result;
    }

    public static boolean autoTeethBeautyOptim(Bitmap bitmap, InterPoint face_points, float strength) {
        boolean result = false;
        if (bitmap != null) {

            long start = System.currentTimeMillis();
            // Android Bitmap counterpart of the optimized call; the face-point and strength
            // handling are unchanged.
            result = nativeAutoTeethBeautyOptim_bitmap(bitmap, face_points == null ? 0 : face_points.nativeInstance(), strength);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore autoTeethBeautyOptim(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (end - start)
                    + " ms");
        } else {
            NDebug.i(NDebug.TAG, "effectcore autoTeethBeautyOptim bitmap is null.");
        }

        return result;
    }

    private static native boolean nativeAutoTeethBeautyOptim_bitmap(Bitmap bitmap, long face_points, float strength);

    private static native boolean nativeAutoTeethBeautyOptim(long nativeBitmap, long face_points, float strength);

    /**
     * 美白牙齿
     * 
     * @param bitmap
     *            需要处理的图片
     * @return 是否美牙成功,仅供参考
     */
    public static boolean whiteProc(NativeBitmap bitmap) {
        // Unlike the automatic methods, the timer starts before the null check, but it is read
        // only when the bitmap exists.
        long start = System.currentTimeMillis();
        boolean result = false;
        if (bitmap != null) {
            // No face points are involved; the result depends only on the LUT at strength 1f.
            result = FilterProcessor.renderLutProc(bitmap, lut_teeth, 1f);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore TeethBeautyProcessor(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use"
                    + (end - start) + " ms");
        } else {
            // A null input is logged at error level here, whereas the automatic methods log it at
            // info level.
            NDebug.e(NDebug.TAG, "ERROR:TeethBeautyProc whiteProc,input image is null");
        }
        return result;
    }

    /**
     * 美白牙齿
     * 
     * @param bitmap
     *            需要处理的图片
     * @return 是否美牙成功,仅供参考
     */
    public static boolean whiteProc(Bitmap bitmap) {
        long start = System.currentTimeMillis();
        boolean result = false;
        if (bitmap != null) {
            result = FilterProcessor.renderLutProc(bitmap, lut_teeth, 1f);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore TeethBeautyProcessor(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use"
                    + (end - start) + " ms");
        } else {
            NDebug.e(NDebug.TAG, "ERROR:TeethBeautyProc whiteProc,input image is null");
        }
        return result;
    }

}
