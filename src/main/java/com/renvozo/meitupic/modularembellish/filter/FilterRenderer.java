/*
 * Applies one configured filter to the pipeline's current image as a pipeline operation. configure
 * stores the parameters and returns this object, so the caller can chain into apply or queue the
 * object for later. apply picks an index-based render or a config-path render. For face-aware path
 * renders it computes body and hair mask bitmaps lazily, once per mask set, and reuses them on
 * later calls.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renvozo.core.processor.FilterProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.uxkit.util.executor.TaskBatch;
import com.renvozo.meitupic.materialcenter.module.ModuleManager;

import java.util.List;

/**
 * 滤镜render，在线/离线情况，进行分别处理
 */
public class FilterRenderer implements ImageProcessProcedure.PipelineOperation {
    private static final String TAG = FilterRenderer.class.getSimpleName();
    private volatile int effectIndex = -1;
    private volatile int innerIndex = -1;
    /**
     * The -1 sentinel means configure has not been called yet; until then apply leaves the image
     * untouched.
     */
    private volatile float alpha = -1;
    private volatile String effectPath = null;
    private volatile boolean useFace = false;
    private volatile boolean useMainMask = true;
    private volatile boolean online;

    private volatile Bitmap mainBitmap, subBitmap;
    private volatile Bitmap mainMaskBitmap, subMaskBitmap;
    /**
     * Each flag is set once its pair has been detected, even if detection did not return two
     * bitmaps, so detection runs at most once per pair for this renderer; configure does not reset
     * the flags.
     */
    private volatile boolean mainBitmapsReady;
    private volatile boolean secondaryBitmapsReady;

    /**
     * The fields are volatile so the values stored here are visible to whichever thread later
     * calls apply.
     */
    FilterRenderer configure(int filterIndex, int innerIndex, float alpha, String effectPath, boolean online,
                             boolean useFace, boolean useMainMask) {
        this.effectIndex = filterIndex;
        this.innerIndex = innerIndex;
        this.alpha = alpha;
        this.effectPath = effectPath;
        this.online = online;
        this.useFace = useFace;
        this.useMainMask = useMainMask;
        return this;
    }

    @Override
    public void apply(ImageProcessPipeline pipeline) {
        if (pipeline == null || alpha == -1) {
            return;
        }
        NativeBitmap image = pipeline.current();
        // A non-empty config path selects the path-based renderer; otherwise the built-in filter
        // is chosen by effectIndex and innerIndex.
        if (!TextUtils.isEmpty(effectPath)) {
            // Masks are used only when useFace is set and at least one face was found; with zero
            // faces the path render runs without mask bitmaps.
            if (useFace && pipeline.getFaceCount() != 0) {
                prepareBitmaps(image);
                if (useMainMask) {
                    FilterProcessor.renderProc_online(image,pipeline.getFaceData(), pipeline.getInterPoint(),
                            effectPath, online, alpha,
                            mainBitmap, mainMaskBitmap);
                } else {
                    FilterProcessor.renderProc_online(image,pipeline.getFaceData(), pipeline.getInterPoint(),
                            effectPath, online, alpha,
                            subBitmap, subMaskBitmap);
                }
            } else {
                FilterProcessor.renderProc_online(image, pipeline.getFaceData(), pipeline.getInterPoint(),
                        effectPath, online, alpha);
            }
        } else {
            FilterProcessor.renderProc(image, pipeline.getFaceData(), effectIndex, alpha, innerIndex);
        }
    }

    private void prepareBitmaps(NativeBitmap src) {
        List<Bitmap> detected;
        // For example, the first call with useMainMask true detects and caches the main pair, and
        // a later call with false detects the sub pair separately; after that, both branches skip
        // detection.
        if (useMainMask && !mainBitmapsReady) {
            detected = detectBitmaps(src);
            // If the batch does not return exactly two results, the fields keep their earlier
            // values, which start as null.
            if (detected.size() == 2) {
                mainBitmap = detected.get(0);
                mainMaskBitmap = detected.get(1);
            }
            mainBitmapsReady = true;
        } else if (!useMainMask && !secondaryBitmapsReady) {
            detected = detectBitmaps(src);
            if (detected.size() == 2) {
                subBitmap = detected.get(0);
                subMaskBitmap = detected.get(1);
            }
            secondaryBitmapsReady = true;
        }
    }

    private List<Bitmap> detectBitmaps(NativeBitmap src) {
        // Runs body and hair detection on the same source as two batch tasks, added body first.
        // prepareBitmaps stores result 0 as the render bitmap and result 1 as the mask.
        TaskBatch<Bitmap> batch = new TaskBatch<>();
        TaskBatch.BatchTask<Bitmap, NativeBitmap> bodyBatchTask
                = new TaskBatch.BatchTask<Bitmap, NativeBitmap>(src) {
            @Override
            public Bitmap process(NativeBitmap src) {
                return ModuleManager.getInstance().getBodyDetector().detect_nativeBitmap(src);
            }
        };
        TaskBatch.BatchTask<Bitmap, NativeBitmap> hairTask = new TaskBatch.BatchTask<Bitmap, NativeBitmap>(src) {
            @Override
            public Bitmap process(NativeBitmap src) {
                return ModuleManager.getInstance().getHairDetector().detect_nativeBitmap(src);
            }
        };
        batch.addTask(bodyBatchTask).addTask(hairTask);
        return batch.runAll();
    }

}
