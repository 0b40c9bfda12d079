/*
 * Keeps two process-wide caches of NativeBitmap images, one for preview and one for the original,
 * each keyed by name and held in a named ValueHolder. Each cache has a current key and bitmap; the
 * create, select, cut and retouch methods act on that current bitmap in place and return the cache
 * so calls can be chained. copyTo stores copies of the current bitmap under other keys, and
 * release, discard and recycleRetained free the native memory while sparing retained bitmaps.
 * saveInstanceState writes each bitmap to a file in the camera cache directory and records the
 * file paths in a Bundle. restoreInstanceState reloads those files and reselects the saved current
 * key.
 */
package com.renvozo.app.meitucamera.controller.procedure;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.processor.ImageEditProcessor;
import com.renvozo.core.processor.RemoveBlackEyeProcessor;
import com.renvozo.core.processor.RemoveSpotsProcessor;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.core.util.CacheUtil;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.uxkit.util.codingUtil.ValueHolder;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.meitupic.framework.util.BitmapFileUtils;
import com.renvozo.util.CacheDirs;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Procedure缓存
 */
public class ProcedureCache {
    private static final String TAG = ProcedureCache.class.getSimpleName();
    /**
     * Stored in the same Bundle as the bitmap keys, so it is told apart by its exact name while
     * the keys are read back.
     */
    private static final String KEY_CURRENT = "KEY_CURRENT";

    /**
     * The holder names also serve as the keys of each cache's sub-Bundle in the saved state.
     */
    private static ValueHolder<ProcedureCache> PREVIEW_PROCEDURE = ValueHolder.of("ProcedureForPreview", null);
    private static ValueHolder<ProcedureCache> ORIGINAL_PROCEDURE = ValueHolder.of("ProcedureForOriginal", null);

    /**
     * Iterating over this map needs a manual lock on it, as saveInstanceState and releaseBitmaps
     * do, because the synchronized wrapper only guards single calls.
     */
    protected final Map<String, NativeBitmap> bitmaps = Collections.synchronizedMap(new HashMap<String, NativeBitmap>());
    /**
     * Bitmaps in this list are spared by releaseBitmaps and discardCurrent, and are freed only by
     * recycleRetained.
     */
    protected final Vector<NativeBitmap> retainedBitmaps = new Vector<>();
    /**
     * May refer to a recycled bitmap or be null after a release or a select; hasCurrent checks
     * this, so operations on a dead current bitmap do nothing.
     */
    protected NativeBitmap currentBitmap = null;
    protected String currentKey = null;

    protected ProcedureCache() {
    }

    /**
     * Creates both caches if they are missing, so they exist after this call even when the Bundle
     * holds nothing for them. The Bundle itself must not be null.
     */
    public static void restoreInstanceState(Bundle savedInstanceState) {
        if(PREVIEW_PROCEDURE.value==null){
            PREVIEW_PROCEDURE.value = new ProcedureCache();
        }
        if(ORIGINAL_PROCEDURE.value==null){
            ORIGINAL_PROCEDURE.value = new ProcedureCache();
        }

        long s = System.currentTimeMillis();

        Bundle bres = savedInstanceState.getBundle(PREVIEW_PROCEDURE.name);
        if (bres != null) {
            String current = null;
            // Every entry other than KEY_CURRENT is read as a file path; paths that fail to load
            // or give an invalid bitmap are dropped.
            for (String key : bres.keySet()) {
                if(key.equals(KEY_CURRENT)) {
                    current = bres.getString(KEY_CURRENT);
                }else{
                    NativeBitmap r = loadBitmap(key, bres);
                    if(BitmapHelper.isValid(r)) {
                        PREVIEW_PROCEDURE.value.bitmaps.put(key, r);
                    }
                }
            }
            // Selection happens after all bitmaps are loaded. If the saved current key failed to
            // load, the current bitmap becomes null.
            if (current != null) PREVIEW_PROCEDURE.value.selectCurrent(current);
        }
        Debug.log(TAG, PREVIEW_PROCEDURE.name+"例程数据还原耗时: " + (System.currentTimeMillis() - s));

        s = System.currentTimeMillis();

        bres = savedInstanceState.getBundle(ORIGINAL_PROCEDURE.name);
        if (bres != null) {
            String current = null;
            for (String key : bres.keySet()) {
                if(key.equals(KEY_CURRENT)) {
                    current = bres.getString(KEY_CURRENT);
                }else{
                    NativeBitmap r = loadBitmap(key, bres);
                    if(BitmapHelper.isValid(r)) {
                        ORIGINAL_PROCEDURE.value.bitmaps.put(key, r);
                    }
                }
            }
            if (current != null) ORIGINAL_PROCEDURE.value.selectCurrent(current);
        }
        Debug.log(TAG, ORIGINAL_PROCEDURE.name+"例程数据还原耗时: " + (System.currentTimeMillis() - s));
    }

    public static void saveInstanceState(Bundle outState) {

        Debug.log(TAG, "saveInstanceState");

        if(PREVIEW_PROCEDURE.value!=null) {
            long s = System.currentTimeMillis();

            Bundle bres = new Bundle();
            // The lock keeps other threads from changing the map while it is iterated.
            synchronized (PREVIEW_PROCEDURE.value.bitmaps) {
                for (String key : PREVIEW_PROCEDURE.value.bitmaps.keySet()) {
                    NativeBitmap r = PREVIEW_PROCEDURE.value.getBitmap(key);
                    if (BitmapHelper.isValid(r)) {
                        saveBitmap(PREVIEW_PROCEDURE.name + "_", key, r, bres);
                    }
                }
            }

            // A cache with no current key is saved without KEY_CURRENT, and on restore it then
            // keeps no selection.
            if (PREVIEW_PROCEDURE.value.currentKey != null) bres.putString(KEY_CURRENT, PREVIEW_PROCEDURE.value.currentKey);
            outState.putBundle(PREVIEW_PROCEDURE.name, bres);

            Debug.log(TAG, PREVIEW_PROCEDURE.name+"例程缓存耗时: " + (System.currentTimeMillis() - s));
        }

        if(ORIGINAL_PROCEDURE.value!=null) {
            long s = System.currentTimeMillis();

            Bundle bres = new Bundle();
            synchronized (ORIGINAL_PROCEDURE.value.bitmaps) {
                for (String key : ORIGINAL_PROCEDURE.value.bitmaps.keySet()) {
                    NativeBitmap r = ORIGINAL_PROCEDURE.value.getBitmap(key);
                    if (BitmapHelper.isValid(r)) {
                        saveBitmap(ORIGINAL_PROCEDURE.name + "_", key, r, bres);
                    }
                }
            }

            if (ORIGINAL_PROCEDURE.value.currentKey != null) bres.putString(KEY_CURRENT, ORIGINAL_PROCEDURE.value.currentKey);
            outState.putBundle(ORIGINAL_PROCEDURE.name, bres);

            Debug.log(TAG, ORIGINAL_PROCEDURE.name+"例程缓存耗时: " + (System.currentTimeMillis() - s));
        }
    }

    //从磁盘缓存中获取图片数据
    private static NativeBitmap loadBitmap(String key, Bundle bres) {
        NativeBitmap r = null;
        // A missing or empty path, or a load exception, results in null, which the caller's
        // validity check then filters out.
        String path = bres.getString(key, null);
        if (!TextUtils.isEmpty(path)) {
            try {
                r = CacheUtil.cache2image(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return r;
    }

    //保存图片数据
    private static void saveBitmap(final String prefix, final String key, final NativeBitmap r, Bundle bres) {
        // The file name is the prefix followed by the key, in the one camera cache directory that
        // both caches write to.
        final String path = CacheDirs.getCameraCacheDir() + File.separator + prefix + key;
        // The file is written on a pool thread, so the path is put into the Bundle before the file
        // exists on disk. Any older file at that path is deleted first.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                    CacheUtil.image2cache(r, path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        bres.putString(key, path);
    }

    public static ProcedureCache getPreviewInstance() {
        if(PREVIEW_PROCEDURE.value==null){
            PREVIEW_PROCEDURE.value = new ProcedureCache();
        }
        return PREVIEW_PROCEDURE.value;
    }

    public static ProcedureCache getOriginalInstance() {
        if(ORIGINAL_PROCEDURE.value==null){
            ORIGINAL_PROCEDURE.value = new ProcedureCache();
        }
        return ORIGINAL_PROCEDURE.value;
    }

    /**
     * Only live bitmaps with a nonzero native instance that are not retained are recycled, but
     * every entry is removed from the map. currentBitmap is left untouched and may end up
     * recycled.
     */
    public void releaseBitmaps(){
        synchronized (bitmaps) {
            for (NativeBitmap bitmap : bitmaps.values()) {
                if (bitmap != null && !bitmap.isRecycled() && bitmap.nativeInstance() != 0 && !isRetained(bitmap)) {
                    bitmap.recycle();
                }
            }
            bitmaps.clear();
        }
    }

    private boolean isAlive(NativeBitmap b) {
        return b != null && !b.isRecycled();
    }

    private boolean hasCurrent() {
        return isAlive(currentBitmap) && currentKey != null;
    }

    private boolean isRetained(NativeBitmap b) {
        return retainedBitmaps.contains(b);
    }

    private boolean isCurrentRetained() {
        return isRetained(currentBitmap);
    }

    public NativeBitmap getBitmap(String key) {
        return bitmaps.get(key);
    }

    /**
     * The given bitmap becomes current and is stored under the key with no validity check.
     */
    public ProcedureCache createFromNative(String key, NativeBitmap r){
        currentBitmap = r;
        currentKey = key;
        Debug.log(TAG, "createFrom");

        bitmaps.put(currentKey, currentBitmap);
        return this;
    }

    public ProcedureCache createFromBytes(String key, byte[] bytes, int w, boolean isVideo) {
        // Whatever the loader returns is stored under the key unchecked; a null result makes
        // hasCurrent false for the following calls.
        currentBitmap = MteImageLoader.loadImageFromMemoryToNativeBitmap(bytes, w, isVideo, true);
        currentKey = key;
        Debug.log(TAG, "createFrom");

        bitmaps.put(currentKey, currentBitmap);
        return this;
    }

    public ProcedureCache createFromBitmap(String key, Bitmap bmp) {
        // An unusable Bitmap leaves the cache unchanged, including the previous current bitmap and
        // key.
        if (BitmapUtils.isAvailable(bmp)) {
            currentBitmap = NativeBitmap.createBitmap(bmp.getWidth(), bmp.getHeight());
            NativeBitmap.drawBitmap(bmp, currentBitmap);
            currentKey = key;
            Debug.log(TAG, "createFrom");

            bitmaps.put(currentKey, currentBitmap);
        }
        return this;
    }

    public ProcedureCache saveToDisk(String path, boolean noticeAlbum) {
        // JPEG quality is 100. The media scan runs only when there is a live current bitmap, the
        // save succeeded and noticeAlbum is true.
        if (hasCurrent() && MteImageLoader.saveImageToDisk(currentBitmap, path, 100) && noticeAlbum) {
            BitmapFileUtils.notifyMediaScanned(path, BaseApplication.getBaseApplication());
        }
        return this;
    }

    public void recycleRetained() {
        for (NativeBitmap bitmap : retainedBitmaps) {
            // A retained bitmap that is still in the map is kept alive, so it is not freed while
            // the cache still refers to it.
            if (!bitmaps.values().contains(bitmap) && isAlive(bitmap)) {
                bitmap.recycle();
            }
        }
        retainedBitmaps.clear();
    }

    public ProcedureCache discardCurrent(){
        // currentKey and the currentBitmap field are not cleared here; hasCurrent then sees the
        // recycled bitmap and later chained calls do nothing.
        if (hasCurrent() && !isCurrentRetained()) {
            currentBitmap.recycle();
            bitmaps.remove(currentKey);
        }
        return this;
    }

    public ProcedureCache cutWithExif(RectF cutRect, int exifOrientation) {
        if (hasCurrent()) {
            ImageEditProcessor.cutWithExif(currentBitmap, cutRect, exifOrientation);
        }
        return this;
    }

    public synchronized ProcedureCache copyTo(String key) {
        if (hasCurrent()) {
            NativeBitmap cur = bitmaps.get(key);
            // Example: copyTo("a") while "a" already maps to the current bitmap skips the recycle,
            // so the current bitmap survives and "a" then holds a separate copy.
            if (cur != null && cur.hashCode() != currentBitmap.hashCode()) {
                cur.recycle();
            }

            NativeBitmap bitmap = currentBitmap.copy();
            Debug.log(TAG, "copyTo");

            bitmaps.put(key, bitmap);
        }
        return this;
    }

    public ProcedureCache selectCurrent(String key) {
        // A key that is absent makes the current bitmap null, while the key is still recorded.
        currentBitmap = bitmaps.get(key);
        currentKey = key;
        return this;
    }

    public ProcedureCache removeBlackEyes(FaceData faceData, InterPoint pts,float step,boolean optOrNot) {
        // Edits the current bitmap in place, and only when optOrNot is true and the current bitmap
        // is alive.
        if (hasCurrent()&&optOrNot) {
            RemoveBlackEyeProcessor.autoRemoveBlackEyeOpt(currentBitmap, faceData, pts, 0.4f, step,0.2f,
                    1);
        }
        return this;
    }

    public ProcedureCache removeSpots(FaceData faceData, InterPoint pts,boolean optOrNot) {
        if (hasCurrent()&&optOrNot) {
            // Like removeBlackEyes, this changes the current bitmap in place and does nothing when
            // optOrNot is false.
            RemoveSpotsProcessor.autoRemoveSpots2(currentBitmap, faceData, pts);
        }
        return this;
    }
}
