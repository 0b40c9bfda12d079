/*
 * Process-wide static holders for image-processing procedures keyed by string, plus preview and
 * result bitmaps. One map holds weak references, so its entries can be collected; the other holds
 * procedures strongly.
 */
package com.renvozo.debugpanel;

import android.graphics.Bitmap;

import com.renvozo.image_process.ImageProcessProcedure;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Procedure 缓存
 */
public class ProcedureCache {
    public static final HashMap<String, WeakReference<ImageProcessProcedure>> weakProcedures = new HashMap<String, WeakReference<ImageProcessProcedure>>();
    public static Bitmap previewBitmap = null;
    public static Bitmap resultBitmap = null;
    public static final Map<String, ImageProcessProcedure> procedures = new HashMap<>();
}
