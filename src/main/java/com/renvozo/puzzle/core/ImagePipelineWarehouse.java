/*
 * Holds one image-processing procedure per picture slot, keyed by slot index, and loads them from
 * a list of file paths. initWarehouse must run first: it stores the config that the other methods
 * read, builds each procedure either in a task batch or one after another, attaches the shared
 * error callback, and then reports readiness. Each procedure starts its pipeline at a preview size
 * fitted to the screen and capped by the config's maxSize, or, when reuse is on, from a copy of
 * the preview bitmap already held for the same path. replaceImage restarts the pipeline in a slot,
 * the preview getters read the processed or fit-preview state and remember the last bitmap per
 * index, and cleanUpWarehouse destroys every procedure and drops the config. Most access to the
 * procedure map locks on the map itself.
 */
package com.renvozo.puzzle.core;

import android.graphics.Bitmap;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.image_process.ErrorCallback;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.uxkit.util.codingUtil.EssenceEvaluable;
import com.renvozo.library.uxkit.util.codingUtil.EssenceField;
import com.renvozo.library.uxkit.util.executor.TaskBatch;
import com.renvozo.util.MemoryUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片流水线仓库（帮助管理流水线）
 */
@EssenceEvaluable(value = "content")
public class ImagePipelineWarehouse {
    private static final String TAG = ImagePipelineWarehouse.class.getSimpleName();

    /**
     * Sentinel index for replaceImage meaning every slot from 0 to WAREHOUSE_MAX_PIC_AMOUNT - 1
     * gets the same new path; Integer.MAX_VALUE cannot collide with a real slot index.
     */
    public static final int TAG_REPLACE_ALL_PHOTOS = Integer.MAX_VALUE;

    /**
     * 仓库支持的最大图片数量
     */
    public static final int WAREHOUSE_MAX_PIC_AMOUNT = 9;

    /*
     * 自由拼图的源图最小边为360
     */
    public static final int FREESTYLE_BACKGROUND_MIN_SIDE = 360;

    public static final int PATCH_MAX_LENGTH = 1600;

    /**
     * 最大海报图预览尺寸：1080
     */
    public static final int MAX_SIZE_FOR_PREVIEW_PHOTO_FOR_NORMAL_DEVICE = 1080;

    /**
     * 最大海报图预览尺寸：720
     */
    public static final int MAX_SIZE_FOR_PREVIEW_PHOTO_FOR_LOW_MEMORY_DEVICE = 720;

    /**
     * 最大海报图预览尺寸：640
     */
    public static final int MAX_SIZE_FOR_PREVIEW_PHOTO_FOR_EXTRA_LOW_MEMORY_DEVICE = 640;

    public static final float SCALE_RATIO_WHEN_SAVING_PHOTO_FOR_NORMAL_MEMORY_DEVICE = 1.0f;

    public static final float SCALE_RATIO_WHEN_SAVING_PHOTO_FOR_LOW_MEMORY_DEVICE = 0.8f;

    public static final float SCALE_RATIO_WHEN_SAVING_PHOTO_FOR_EXTRA_LOW_MEMORY_DEVICE = 0.4f;

    /**
     * Levels returned by getMemoryLevel, chosen from the device's total memory in megabytes.
     */
    public static final int MEMORY_LEVEL_NORMAL = 0;
    public static final int MEMORY_LEVEL_LOW = 1;
    public static final int MEMORY_LEVEL_EXTRA_LOW = 2;

    /**
     * Settings read by initWarehouse and later by replaceImageImpl; summary becomes each
     * procedure's function tag and cacheDir its save directory.
     */
    public static class WarehouseConfig {
        public String summary = "default_summary";
        public String cacheDir;
        public String cacheName;
        public List<String> imagePaths;
        public boolean enableCache;
        /**
         * Caps the long side of every preview; it is evaluated when the config object is created,
         * so it takes the screen width at that moment.
         */
        public int maxSize = DensityUtil.getScreenWidth() /* 默认使用屏幕宽度来作为最大边长的限制 */;
        /**
         * multiThreaded selects TaskBatch loading over the serial loop; reuseLoadedImages lets a
         * slot copy the fit-preview bitmap of an existing procedure with the same path instead of
         * decoding the file again.
         */
        public boolean multiThreaded = true;
        public boolean reuseLoadedImages = true;
    }

    /**
     * Set by initWarehouse and nulled by cleanUpWarehouse; createImageProcedure and
     * replaceImageImpl dereference it, so they need init to have run and cleanup not to have run
     * since.
     */
    private WarehouseConfig mWarehouseConfig;

    public interface PipelineCallback {
        void onWarehouseReady(ImagePipelineWarehouse warehouse);
    }

    /**
     * 保存流水线的map
     */
    @EssenceField(value = "content")
    private final Map<Integer, ImageProcessProcedure> mProcedureMap = new HashMap<>();

    /**
     * Last preview Bitmap handed out per slot index, written by updatePreviewImageForPipeline and
     * returned by getPreviewImageFromPipeline when the original is not requested.
     */
    private final Map<Integer, Bitmap> mPreviewProcessedBitmapMap = new HashMap<>();


    private ErrorCallback mErrorCallback;

    public ImagePipelineWarehouse(ErrorCallback callback) {
        this.mErrorCallback = callback;
    }

    public WarehouseConfig getWarehouseConfig() {
        return mWarehouseConfig;
    }

    /**
     * 初始化Warehouse
     *
     * @param warehouseConfig 配置项
     */
    public void initWarehouse(final WarehouseConfig warehouseConfig, PipelineCallback callback) {
        // Start time used only for the load-duration debug log at the end.
        final long start = System.currentTimeMillis();

        mWarehouseConfig = warehouseConfig;

        // Slot i is built from imagePaths[i]; an empty list leaves the map empty but the callback
        // still fires.
        final int size = warehouseConfig.imagePaths.size();

        if (warehouseConfig.multiThreaded) {
            final TaskBatch<ImageProcessProcedure> batch = new TaskBatch<>();

            for (int i = 0; i < size; i++) {
                final TaskBatch.BatchTask<ImageProcessProcedure, String> task =
                        new TaskBatch.BatchTask<ImageProcessProcedure, String>(
                                warehouseConfig.imagePaths.get(i)) {
                            @Override
                            public ImageProcessProcedure process(String input) {
                                return createImageProcedure(warehouseConfig.summary, warehouseConfig.cacheDir, input,
                                        false, warehouseConfig.maxSize);
                            }
                        };

                batch.addTask(task);
            }

            // Results go into the map by their position in the returned list, so slot indices
            // follow the order runAll returns them in. Procedures built inside the batch can only
            // reuse entries already in the map before this call.
            final List<ImageProcessProcedure> procedureList = batch.runAll();

            synchronized (mProcedureMap) {
                for (int i = 0; i < procedureList.size(); i++) {
                    mProcedureMap.put(i, procedureList.get(i));
                }
            }
        } else {
            // In the serial path each procedure is put before the next is built, so a later
            // duplicate path can copy the preview of an earlier slot when reuse is on.
            synchronized (mProcedureMap) {
                for (int i = 0; i < size; i++) {
                    String filePath = warehouseConfig.imagePaths.get(i);
                    ImageProcessProcedure procedure = createImageProcedure(warehouseConfig.summary, warehouseConfig.cacheDir, filePath, false,
                            warehouseConfig.maxSize);
                    mProcedureMap.put(i, procedure);
                }
            }
        }

        // set error callback for loaded procedures
        for (Map.Entry<Integer, ImageProcessProcedure> entry : mProcedureMap.entrySet()) {
            entry.getValue().setErrorCallback(mErrorCallback);
        }

        if (callback != null) {
            // Called synchronously on the loading thread once every slot is filled.
            callback.onWarehouseReady(this);
        }

        long end = System.currentTimeMillis();
        Debug.d(TAG, "是否使用多线程加载：" + warehouseConfig.multiThreaded + " ；使用内存拷贝:  " + warehouseConfig.reuseLoadedImages + " ; 耗时： " + (end - start));
    }

    /**
     * 创建图像流水线
     */
    private ImageProcessProcedure createImageProcedure(String functionTag,
                                                       String saveDir,
                                                       String imagePath,
                                                       boolean willOperatePreprocessBitmap,
                                                       int maxPicWidthOrHeight) {
        ImageProcessProcedure procedure = new ImageProcessProcedure(functionTag, saveDir, 162,
                0, willOperatePreprocessBitmap)
                .setNeedPresupposedInitialFaceCount(true);

        // A match starts the new pipeline from modelBitmap.copy() rather than from the file; the
        // original path is then set explicitly because a bitmap start carries no path, and later
        // reuse scans match on that path.
        if (mWarehouseConfig.reuseLoadedImages) {
            synchronized (mProcedureMap) {
                // 复制已经存在的图片，以提高效率
                for (Map.Entry<Integer, ImageProcessProcedure> entry : mProcedureMap.entrySet()) {
                    ImageProcessProcedure oldProcedure = entry.getValue();
                    if (imagePath.equals(oldProcedure.mProcessPipeline.getOriginalImageFilePath())) {
                        NativeBitmap modelBitmap = oldProcedure.mProcessPipeline.fetch(ImageState.FIT_PREVIEW);
                        // If the matching procedure has no valid fit preview, the scan continues
                        // and may fall through to decoding the file.
                        if (BitmapHelper.isValid(modelBitmap)) {
                            procedure.mProcessPipeline.pipeline_start(
                                    modelBitmap.copy(), null, ImageState.FIT_PREVIEW);
                            procedure.mProcessPipeline.setOriginalImageFilePath(imagePath);
                            return procedure;
                        }
                    }
                }
            }
        }

        // 从宽和高中取长边，加强限制处理
        int[] imageSize = BitmapUtils.getImageSize(imagePath);

        int[] framedScreenSize = BitmapHelper.fitSize(imageSize[0], imageSize[1],
                DensityUtil.getScreenWidth(),  DensityUtil.getScreenHeight());

        // Long side of the image after fitting it into the screen bounds.
        int fittedPreviewSize = Math.max(framedScreenSize[0], framedScreenSize[1]);
        // Cap to the caller's limit: a fitted long side of 2160 with maxPicWidthOrHeight 1080
        // gives 1080, while 800 stays 800.
        fittedPreviewSize = fittedPreviewSize > maxPicWidthOrHeight ?
                maxPicWidthOrHeight : fittedPreviewSize;

        procedure.mProcessPipeline.pipeline_start(imagePath,
                fittedPreviewSize, null, ImageState.FIT_PREVIEW);

        return procedure;
    }

    /**
     * 真正执行替换指定索引的图片的方法（静默，请勿直接调用）
     */
    private void replaceImageImpl(int targetIndex, final String targetPath) {
        Debug.d(TAG, "replaceImage: " + "index: " + targetIndex + " ; imagePath: " + targetPath);

        ImageProcessProcedure procedure = getProcedureFor(targetIndex);
        procedure.destroy(true);

        if (mWarehouseConfig.reuseLoadedImages) {
            synchronized (mProcedureMap) {
                // 复制已经存在的图片，以提高效率
                for (Map.Entry<Integer, ImageProcessProcedure> entry : mProcedureMap.entrySet()) {
                    ImageProcessProcedure oldProcedure = entry.getValue();
                    Debug.d(TAG, "遍历到的图像例程图片地址： " + oldProcedure.mProcessPipeline.getOriginalImageFilePath());
                    if (targetPath.equals(oldProcedure.mProcessPipeline.getOriginalImageFilePath())) {
                        Debug.d(TAG, "启用内存拷贝替换图片");
                        // use the reference as a model
                        NativeBitmap modelBitmap = oldProcedure.mProcessPipeline.fetch(ImageState.FIT_PREVIEW);
                        if (BitmapHelper.isValid(modelBitmap)) {
                            procedure.mProcessPipeline.pipeline_start(
                                    modelBitmap.copy(), null, ImageState.FIT_PREVIEW);
                            procedure.mProcessPipeline.setOriginalImageFilePath(targetPath);
                            return;
                        }
                    }
                }
            }
        }

        // 从宽和高中取长边，加强限制处理
        int[] imageSize = BitmapUtils.getImageSize(targetPath);

        int[] framedScreenSize = BitmapHelper.fitSize(imageSize[0], imageSize[1],
                DensityUtil.getScreenWidth(),  DensityUtil.getScreenHeight());

        int fittedPreviewSize = Math.max(framedScreenSize[0], framedScreenSize[1]);
        // Same cap as createImageProcedure, but read from the stored config rather than a
        // parameter.
        fittedPreviewSize = fittedPreviewSize > mWarehouseConfig.maxSize ?
                mWarehouseConfig.maxSize : fittedPreviewSize;

        procedure.mProcessPipeline.pipeline_start(targetPath,
                fittedPreviewSize, null, ImageState.FIT_PREVIEW);
    }

    /**
     * 替换指定索引的图片
     */
    public void replaceImage(final int targetIndex, final String targetPath,
                             PipelineCallback callback) {
        // With the sentinel, slots 0 through 8 are each replaced with targetPath.
        if (targetIndex == TAG_REPLACE_ALL_PHOTOS) {
            for (int i = 0; i < WAREHOUSE_MAX_PIC_AMOUNT; i++) {
                replaceImageImpl(i, targetPath);
            }
        } else {
            replaceImageImpl(targetIndex, targetPath);
        }
        // sync
        if (callback != null) {
            // Called synchronously after every replacement has finished.
            callback.onWarehouseReady(this);
        }
    }

    /**
     * 获得本地保存预览图的副本
     */
    private Bitmap getPreviewBitmapFromCache(int index) {
        return mPreviewProcessedBitmapMap.get(index);
    }

    /**
     * 更新本地保存的预览图副本
     */
    private void updatePreviewBitmapToCache(int index, Bitmap bitmap) {
        mPreviewProcessedBitmapMap.put(index, bitmap);
    }

    /**
     * 从流水线中获取预览图
     */
    public Bitmap getPreviewImageFromPipeline(int index, boolean fromOriginal) {
        // With fromOriginal false, the remembered bitmap is returned if BitmapUtils.isAvailable
        // accepts it; otherwise, or with fromOriginal true, the pipeline is read again and the
        // cache refreshed.
        Bitmap cachedBitmap;

        if (!fromOriginal) {
            cachedBitmap = getPreviewBitmapFromCache(index);
            if (BitmapUtils.isAvailable(cachedBitmap)) return cachedBitmap;
        }

        cachedBitmap = updatePreviewImageForPipeline(index);
        return cachedBitmap;
    }

    /**
     * Prefers the PREVIEW_PROCESSED state and falls back to FIT_PREVIEW; if neither is valid it
     * returns null and leaves the cached entry for that index unchanged.
     */
    public Bitmap updatePreviewImageForPipeline(int index) {
        synchronized (mProcedureMap) {
            NativeBitmap image = mProcedureMap.get(index).mProcessPipeline.fetch(ImageState.PREVIEW_PROCESSED);
            if (!BitmapHelper.isValid(image)) {
                image = mProcedureMap.get(index).mProcessPipeline.fetch(ImageState.FIT_PREVIEW);
            }

            Bitmap bitmap = null;
            if (BitmapHelper.isValid(image)) {
                bitmap = image.getImage();
                // Stored so a later call with fromOriginal false returns this bitmap without
                // fetching from the pipeline.
                updatePreviewBitmapToCache(index, bitmap);
            }

            return bitmap;
        }
    }

    public ImageProcessProcedure getProcedureFor(int index) {
        synchronized (mProcedureMap) {
            // Returns null for an index that was never put into the map.
            return mProcedureMap.get(index);
        }
    }

    /**
     * Destroys each procedure with the releaseMap flag and then empties the map; its caller holds
     * the map lock while it runs.
     */
    private static void clearImageMap(Map<Integer, ImageProcessProcedure> map, boolean releaseMap) {
        for (Integer key : map.keySet()) {
            final ImageProcessProcedure procedure = map.get(key);
            procedure.destroy(releaseMap);
        }

        map.clear();
    }

    /**
     * 清除仓库所占用的资源
     */
    public void cleanUpWarehouse(boolean releaseMap) {
        synchronized (mProcedureMap) {
            clearImageMap(mProcedureMap, releaseMap);
        }

        // After this, initWarehouse must run again before any replacement, which reads the config.
        mWarehouseConfig = null;
    }

    /**
     * 根据设备总内存大小，返回内存等级，如下:
     *
     * <code>
     *  MemorySize <= 512: extra low;
     *  MemorySize <= 1024: low;
     *  or normal
     * </code>
     *
     * @return 刚刚提及的内存等级
     */
    public static int getMemoryLevel() {
        // Bounds are inclusive: 512 MB gives EXTRA_LOW, 768 or 1024 gives LOW, and 2048 gives
        // NORMAL.
        int totalMB = MemoryUtil.getTotalMemoryMb();

        if (totalMB <= 512) {
            return MEMORY_LEVEL_EXTRA_LOW;
        } else if (totalMB <= 1024) {
            return MEMORY_LEVEL_LOW;
        } else {
            return MEMORY_LEVEL_NORMAL;
        }
    }
}
