/*
 * Holds one photo as a chain of named stages, each a native bitmap with its own face landmark
 * snapshot, and runs beauty and edit operations on whichever stage is current. A pipeline_start
 * variant loads or adopts the first image and may detect faces; pipeline_append, pipeline_to_state
 * and the copy, stash and scale methods then move the current image between stages. Each pipeline_
 * edit changes the current image and either re-detects faces at once or marks the face data dirty,
 * so that getFaceData and getInterPoint refresh it lazily. Named stashes keep side copies,
 * leashing keeps a stage's bitmap alive through flush, and branch runs an operation on a copy in a
 * second pipeline on its own thread, whose result join folds back and wait polls for. Results
 * leave through commit, save or cache indexes, and flush frees the bitmaps the pipeline still
 * owns.
 */
package com.renvozo.image_process;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.renvozo.core.classifier.MTImageClassifier;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.processor.AdjustSkinProcessor;
import com.renvozo.core.processor.BeautyProcessor;
import com.renvozo.core.processor.EyeBrightProcessor;
import com.renvozo.core.processor.EyeZoomProcessor;
import com.renvozo.core.processor.FaceSlimProcessor;
import com.renvozo.core.processor.FilterProcessor;
import com.renvozo.core.processor.ImageEditProcessor;
import com.renvozo.core.processor.MteEliminatePenProcessor;
import com.renvozo.core.processor.RemoveBlackEyeProcessor;
import com.renvozo.core.processor.RemoveSpotsProcessor;
import com.renvozo.core.processor.WrinkleSmoothProcessor;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.core.util.MixingUtil;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.uxkit.util.o.MediaStoreHelper;
import com.renvozo.library.uxkit.util.codingUtil.EssenceField;
import com.renvozo.library.uxkit.util.codingUtil.EssenceEvaluable;
import com.renvozo.library.uxkit.util.codingUtil.ObservableValue;

import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Most mutators are synchronized on the instance, but getters such as fetch, current, getFaceData
 * and getFaceCount read the maps and fields without taking that lock, so callers on other threads
 * see whatever state the last synchronized call left.
 */
@EssenceEvaluable(value = "content")
public class ImageProcessPipeline {

    private static final String TAG = "ImageProcessPipeline";
    private String mCacheDir;
    /**
     * 存储当前流程各步骤的图片
     */
    private EnumMap<ImageState, NativeBitmap> mImageStateToNativeBitmapMap = null;
    /**
     * Kept in step with the bitmap map: every call that puts a bitmap under a state also puts that
     * state's face data, so switching stages restores the matching landmarks.
     */
    private EnumMap<ImageState, FaceData> mImageStateToFaceDataMap = null;
    @EssenceField(value = "content")
    private String mOriginalImageFilePath;

    /**
     * Named stashes live apart from the stage maps; the bitmaps here are always copies made by
     * pipeline_stash_apply, and flush recycles all of them without a leash check.
     */
    private HashMap<String, NativeBitmap> mCustomStateTagToNativeBitmapMap = new HashMap<>();
    private HashMap<String, FaceData> mCustomStateTagToFaceDataMap = new HashMap<>();

    /**
     * 用来暴露给外部的图像指针
     */
    private final Map<ImageState, NativeBitmap> mRetainedImageMap = Collections.synchronizedMap(new EnumMap<ImageState, NativeBitmap>(ImageState.class));
    /**
     * Points at the same object as one entry of the stage map rather than a copy, so recycling
     * that entry through pop, pipeline_append or flush also affects this reference.
     */
    private NativeBitmap mCurrentImage = null;
    /**
     * Starts true and is rewritten only by the pipeline_start variants that run detection
     * themselves; when mFocusOnSingleFigure is set and this is false, updateFaceDataAndInterPoint
     * skips detection.
     */
    private boolean mDetectFaceSuccessFirstTime = true;
    /**
     * Null means no stage is selected, which makes currentImageAvailable false and turns every
     * pipeline_ edit into a no-op; pipeline_recycle sets it back to null.
     */
    private ImageState mCurrentState = null;
    /* 当前阶段面部点阵信息 */
    private FaceData mCurrentFaceData = null;
    /**
     * Also names the cache file in commitAsCache and, with the branch state name appended, the
     * summary tag of a branch pipeline.
     */
    private String mProcessSummaryTag;
    /**
     * When true, a failed detection at start keeps later edits from re-running detection; the
     * three-argument constructor passes false here, so branch pipelines always re-detect.
     */
    private boolean mFocusOnSingleFigure = true;
    /**
     * 当前阶段面部点阵信息
     */
    private InterPoint mInterPoint = null;
    /* 各分支流程所在的线程 */
    private EnumMap<ImageState, Thread> mImageStateToBranchPipelineMap = null;
    /**
     * Either the classifier's result or 5, which both byte-array and file starts assign whenever
     * at least one face is known; otherwise it keeps its previous value.
     */
    private int mImageClassification = 0;
    /* 是否需要图像分类功能 */
    private boolean mFunctionWithClassification = false;

    /**
     * Dirty flag for mCurrentFaceData. The listener forwards each new value to onFaceDirtyChanged,
     * and getValue maps an unset (null) value to false so callers can unbox it directly.
     */
    private final ObservableValue<Boolean> mFaceDataCouldBeDirty = new ObservableValue<Boolean>(value -> onFaceDirtyChanged(this, value)) {
        @Override
        public Boolean getValue() {
            return getFaceDataDirty();
        }

        private Boolean getFaceDataDirty() {
            return super.getValue() != null ? (boolean) super.getValue() : false;
        }
    };
    /**
     * Raised whenever the face data turns dirty or the stage changes, and cleared by
     * updateInterPoint or updateFaceDataAndInterPoint; getInterPoint reads it to decide on a
     * recompute.
     */
    private boolean mInterPointDataCouldBeDirty = false;
    /* 是否需要面部识别功能 */
    private boolean mFunctionWithFace;
    /**
     * Decides whether edits that move pixels re-detect faces immediately or only mark the data
     * dirty; the constructor assigns it from mFunctionWithFace, and setUpdateFaceDataOnFaceChanged
     * can change it only when face support is on.
     */
    private boolean mUpdateFaceDataOnFaceChanged = mFunctionWithFace;

    /**
     * Only a TRUE value has an effect: it marks the interpolated points dirty too, while FALSE
     * leaves that flag alone so a pending recompute is not lost. setValue(true) autoboxes to the
     * cached Boolean.TRUE, which makes the identity comparison match.
     */
    private static void onFaceDirtyChanged(ImageProcessPipeline host, Object value) {
        if (value == Boolean.TRUE) {
            host.mInterPointDataCouldBeDirty = true;
        }
    }

    /**
     * Face support only, with no classification and single-figure focus off.
     */
    public ImageProcessPipeline(String cacheDir, String summaryTag, boolean functionWithFace) {
        this(cacheDir, summaryTag, functionWithFace, false, false);
    }

    /**
     * Same as the five-argument form with classification turned off.
     */
    public ImageProcessPipeline(String cacheDir, String summaryTag, boolean functionWithFace, boolean focusOnSingleFigure) {
        this(cacheDir, summaryTag, functionWithFace, false, focusOnSingleFigure);
    }

    /**
     * The face-change update flag follows functionWithFace, so a pipeline without face support
     * never re-detects after edits. The dirty flag is set to false last so getFaceData does not
     * detect on first use.
     */
    public ImageProcessPipeline(String cacheDir, String summaryTag, boolean functionWithFace, boolean functionWithClassification, boolean focusOnSingleFigure) {
        mCacheDir = cacheDir;
        mProcessSummaryTag = summaryTag;
        mFunctionWithFace = functionWithFace;
        this.mUpdateFaceDataOnFaceChanged = mFunctionWithFace;
        mFocusOnSingleFigure = focusOnSingleFigure;
        mFunctionWithClassification = functionWithClassification;
        mImageStateToNativeBitmapMap = new EnumMap<>(ImageState.class);
        mImageStateToFaceDataMap = new EnumMap<>(ImageState.class);
        mImageStateToBranchPipelineMap = new EnumMap<>(ImageState.class);
        this.mFaceDataCouldBeDirty.setValue(false);
    }

    public String getSummaryTag() {
        return mProcessSummaryTag;
    }


    /**
     * Returns false without doing anything when the source stage has no usable bitmap or a thread
     * is already registered for branchState; that entry is removed only by wait, so each branch
     * state can run once until it is awaited. The main pipeline is switched to sourceState first
     * so that the face data copied for the branch matches the source bitmap, and the branch works
     * on a copy of that bitmap rather than the stage entry itself.
     */
    public boolean branch(final ImageState sourceState, final ImageState branchState, final ImageProcessProcedure.PipelineOperation operation) {
        boolean success = false;
        final NativeBitmap nativeBitmap = fetch(sourceState);
        if (BitmapHelper.isAvailable(nativeBitmap) && !mImageStateToBranchPipelineMap.containsKey(branchState)) {
            final NativeBitmap sourceShadow = nativeBitmap.copy();
            if (!sourceState.equals(mCurrentState)) {
                pipeline_to_state(sourceState);
            }
            final FaceData sourceFaceData = currentFaceDataCopy();
            final ImageProcessPipeline branchPipeline = new ImageProcessPipeline(mCacheDir, mProcessSummaryTag + branchState.name(), mFunctionWithFace);
            Thread thread = new Thread(() -> runBranch(this, branchPipeline, sourceShadow, sourceFaceData, branchState, operation));
            mImageStateToBranchPipelineMap.put(branchState, thread);
            thread.start();
            success = true;
        }
        return success;
    }

    /**
     * Starts the branch pipeline at endState with the shadow copy, applies the operation, then
     * lets the main pipeline take the branch's endState bitmap through join. The finally block
     * sets the exit flag, so the loop body runs at most once; it only guards against starting work
     * on a thread that is already interrupted. After a successful join the branch usually holds no
     * images; if something threw first, flush recycles whatever the branch still owns.
     */
    private static void runBranch(final ImageProcessPipeline mainPipeline, final ImageProcessPipeline branchPipeline, final NativeBitmap sourceShadow, final FaceData sourceFaceData, final ImageState endState, final ImageProcessProcedure.PipelineOperation operation) {
        boolean interrupted = false;
        while (!Thread.interrupted() && !interrupted) {
            try {
                branchPipeline
                        .pipeline_start(sourceShadow, sourceFaceData, endState)
                        .pipeline_to_state__fast(endState);
                operation.apply(branchPipeline);
                mainPipeline.join(endState, branchPipeline);
            } catch (Exception e) {
                Debug.error(TAG, e);
            } finally {
                if (branchPipeline.hasImage()) {
                    branchPipeline.flush();
                }
                interrupted = true;
            }
        }
    }

    /**
     * Returns the stage bitmap at once if it is already usable. Otherwise a one-off executor polls
     * for it and the caller blocks for up to timeoutMs; for example, with 200 ms the poll checks
     * about four or five times before the timeout returns null. On this path the finally block
     * stops the poll, interrupts a still-running branch thread for the state and drops its
     * registry entry, so branch can target that state again whether or not the wait succeeded.
     */
    public NativeBitmap wait(final ImageState state, long timeoutMs) {
        NativeBitmap result = fetch(state);
        if (!BitmapHelper.isAvailable(result)) {
            Callable<NativeBitmap> task = () -> awaitState(this, state);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<NativeBitmap> future = executor.submit(task);
            try {
                result = future.get(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                Debug.error(TAG, e);
                result = null;
            } finally {
                executor.shutdownNow();
                Thread branch = mImageStateToBranchPipelineMap.get(state);
                if (branch != null && branch.isAlive()) {
                    branch.interrupt();
                }
                mImageStateToBranchPipelineMap.remove(state);
            }
        }
        return result;
    }

    /**
     * Polls every 50 ms until the stage holds a usable bitmap. The loop ends only on success or
     * when shutdownNow interrupts the sleep, which surfaces as an exception in wait.
     */
    private static NativeBitmap awaitState(ImageProcessPipeline hostPipeline, ImageState state) throws InterruptedException {
        while (!BitmapHelper.isAvailable(hostPipeline.fetch(state))) {
            Debug.debug(TAG, "Image of state: " + state.name() + " not ready.");
            Thread.sleep(50);
        }
        return hostPipeline.fetch(state);
    }

    /**
     * Ignored for pipelines built without face support, so their face-change updates stay off.
     */
    public void setUpdateFaceDataOnFaceChanged(boolean updateFaceDataOnFaceChanged) {
        if (!mFunctionWithFace) {
            return;
        }
        this.mUpdateFaceDataOnFaceChanged = updateFaceDataOnFaceChanged;
    }

    /**
     * 从缓存中恢复原图和处理后的图，两者都可能为null，有点阵信息时一并恢复
     */
    public void restoreOriginalAndProcessed(CacheIndex originalCacheIndex, CacheIndex processedCacheIndex) {
        // Both indexes are optional and each is restored only when its bitmap is usable.
        // Interpolated points are rebuilt from the bitmap and its face data, not read from the
        // cache. ORIGINAL is appended before PROCESSED, so when both exist the pipeline ends on
        // PROCESSED; when face data is absent and face-change updates are on, pipeline_append runs
        // detection instead.
        if (originalCacheIndex != null) {
            NativeBitmap bitmap = originalCacheIndex.takeBitmap();
            FaceData faceData = originalCacheIndex.takeFaceData();
            if (BitmapHelper.isAvailable(bitmap)) {
                if (faceData != null) {
                    InterPoint interPoint = new InterPoint();
                    interPoint.run(bitmap, faceData);
                    pipeline_append(ImageState.ORIGINAL, bitmap, faceData, interPoint);
                } else {
                    pipeline_append(ImageState.ORIGINAL, bitmap, null, null);
                }
            }
        }
        if (processedCacheIndex != null) {
            NativeBitmap bitmap = processedCacheIndex.takeBitmap();
            FaceData faceData = processedCacheIndex.takeFaceData();
            if (BitmapHelper.isAvailable(bitmap)) {
                if (faceData != null) {
                    InterPoint interPoint = new InterPoint();
                    interPoint.run(bitmap, faceData);
                    pipeline_append(ImageState.PROCESSED, bitmap, faceData, interPoint);
                } else {
                    pipeline_append(ImageState.PROCESSED, bitmap, null, null);
                }
            }
        }
    }

    public String getOriginalImageFilePath() {
        return this.mOriginalImageFilePath;
    }

    public void setOriginalImageFilePath(String originalImageFilePath) {
        mOriginalImageFilePath = originalImageFilePath;
    }

    /**
     * 用于输出缓存文件位置
     *
     * @return 获取缓存文件夹文件夹
     */
    public String getCacheDir() {
        return mCacheDir;
    }

    /**
     * Refreshes face data and points only when an edit or a dirty mark made them stale, so
     * repeated calls on an unchanged image do not detect again.
     */
    public FaceData getFaceData() {
        if (mFaceDataCouldBeDirty.getValue()) {
            updateFaceDataAndInterPoint();
        }
        return mCurrentFaceData;
    }

    /**
     * Recomputes the points from the current face data if a stage switch or a dirty face mark left
     * them stale; if there are no faces the previous points object is returned unchanged.
     */
    public InterPoint getInterPoint() {
        if (mInterPointDataCouldBeDirty) {
            updateInterPoint();
        }
        return mInterPoint;
    }

    public int getImageClassification() {
        return mImageClassification;
    }

    public void setImageClassification(int classification) {
        mImageClassification = classification;
    }

    /**
     * Forces a detection pass and reports the resulting count, 0 when no faces are found. When
     * single-figure focus is on and the first detection failed, detection is skipped and the count
     * comes from whatever face data is already held.
     */
    public synchronized int faceDetect() {
        updateFaceDataAndInterPoint();
        return this.mCurrentFaceData != null ? this.mCurrentFaceData.getFaceCount() : 0;
    }

    /**
     * Setting true also raises the interpolated-point dirty flag through the listener, so the next
     * getFaceData or getInterPoint recomputes.
     */
    public void markFaceDataCouldBeDirty() {
        this.mFaceDataCouldBeDirty.setValue(true);
    }

    /**
     * Reads the cached face data without refreshing it, so after an edit that only marked data
     * dirty this is the count from before the edit.
     */
    public int getFaceCount() {
        return this.mCurrentFaceData != null ? this.mCurrentFaceData.getFaceCount() : 0;
    }

    /**
     * 将所有的native bitmap指针清空
     */
    public synchronized void flush() {
        // Leashed bitmaps, those recorded by pipeline_leash, are skipped here and stay alive until
        // pipeline_unleash releases them. mCurrentImage and mCurrentState are not reset, so
        // callers should start or append a new image before editing again.
        if (mImageStateToNativeBitmapMap != null && mImageStateToNativeBitmapMap.size() > 0) {
            for (NativeBitmap bitmap : mImageStateToNativeBitmapMap.values()) {
                if (BitmapHelper.isAvailable(bitmap) && !isImageLeashed(bitmap)) {
                    BitmapHelper.recycle(bitmap);
                }
            }
            mImageStateToNativeBitmapMap.clear();
        }
        // Stash bitmaps are copies owned only by this map, so all of them are recycled.
        if (mCustomStateTagToNativeBitmapMap != null && mCustomStateTagToNativeBitmapMap.size() > 0) {
            for (NativeBitmap bitmap : mCustomStateTagToNativeBitmapMap.values()) {
                if (BitmapHelper.isAvailable(bitmap)) {
                    BitmapHelper.recycle(bitmap);
                }
            }
            mCustomStateTagToNativeBitmapMap.clear();
        }
        mImageStateToFaceDataMap.clear();
        mCustomStateTagToFaceDataMap.clear();
    }

    /**
     * The index is returned whether or not the save succeeded; face data goes along only when
     * writeFaceData is set, and a null current face data is passed through as is.
     */
    public synchronized CacheIndex cacheCurrent(String withNameSuffix, boolean writeFaceData) {
        CacheIndex result = CacheIndex.open(withNameSuffix);
        if (writeFaceData) {
            result.saveAll(mCurrentImage, mCurrentFaceData);
        } else {
            result.saveImage(mCurrentImage);
        }
        return result;
    }

    /**
     * Chooses saveAll when face data is given and saveImage otherwise, and returns null when that
     * save reports failure so callers can tell an unusable cache.
     */
    public synchronized CacheIndex cache(NativeBitmap image, FaceData faceData, String withNameSuffix) {
        CacheIndex result = CacheIndex.open(withNameSuffix);
        boolean validate;
        if (faceData != null) {
            validate = result.saveAll(image, faceData);
        } else {
            validate = result.saveImage(image);
        }
        return validate ? result : null;
    }

    /**
     * Moves the branch's bitmap for state into this pipeline, removing it from the branch so the
     * branch's later flush does not recycle it. The face data stored is a copy of the branch's
     * current face data, which belongs to whatever stage the branch operation left current.
     */
    private synchronized void join(ImageState state, ImageProcessPipeline branch) {
        if (branch != null) {
            mImageStateToNativeBitmapMap.put(state, branch.pop(state));
            mImageStateToFaceDataMap.put(state, branch.currentFaceDataCopy());
        }
    }

    /**
     * Plain lookup: null when the stage was never set, was popped or was flushed.
     */
    public NativeBitmap fetch(ImageState state) {
        return mImageStateToNativeBitmapMap.get(state);
    }

    public NativeBitmap fetchStash(String customStateTag) {
        return mCustomStateTagToNativeBitmapMap.get(customStateTag);
    }

    public NativeBitmap current() {
        return mCurrentImage;
    }

    /**
     * @return 返回处理后的图片，没有可用的处理结果时返回原图
     */
    public NativeBitmap processed() {
        // Falls back to ORIGINAL when no usable PROCESSED bitmap exists, so callers get the
        // unedited image before any processing is stored.
        NativeBitmap result = null;
        result = mImageStateToNativeBitmapMap.get(ImageState.PROCESSED);
        if (!BitmapHelper.isAvailable(result)) {
            result = mImageStateToNativeBitmapMap.get(ImageState.ORIGINAL);
        }
        return result;
    }

    /**
     * Hands the PROCESSED bitmap to the caller and removes it from the maps, so flush and later
     * appends no longer recycle it; the caller then owns its lifetime.
     */
    public NativeBitmap commit() {
        return pop(ImageState.PROCESSED);
    }

    /**
     * @param withFaceData 是否连同面部点阵信息一起缓存（仅在存在面部数据时生效）
     * @return CacheIndex 返回处理结果的缓存
     */
    public CacheIndex commitAsCache(boolean withFaceData) {
        // The cache path is the cache dir, the summary tag, an underscore and the stage name; for
        // cache dir "/c" and tag "beauty" it is "/c/beauty_PROCESSED". Face data is written only
        // when asked and some is currently held; that path first switches the pipeline to
        // PROCESSED, which changes the current stage as a side effect, and saves that stage's
        // stored face data. Otherwise processed() is saved, which may be ORIGINAL.
        CacheIndex result = CacheIndex.createDelegated(mCacheDir + File.separator + mProcessSummaryTag + "_" + ImageState.PROCESSED.name());
        if (withFaceData && mCurrentFaceData != null) {
            pipeline_to_state(ImageState.PROCESSED);
            result.saveAll(mCurrentImage, mCurrentFaceData);
        } else {
            result.saveImage(processed());
        }
        return result;
    }

    /**
     * Removes both the bitmap and the face data of a stage; the bitmap is returned, not recycled,
     * and mCurrentImage may still point at it.
     */
    public NativeBitmap pop(ImageState state) {
        mImageStateToFaceDataMap.remove(state);
        return mImageStateToNativeBitmapMap.remove(state);
    }

    /**
     * Returns an independent copy, so the caller can keep or recycle it without touching the
     * pipeline's own stage bitmap; null when neither PROCESSED nor ORIGINAL is usable.
     */
    public NativeBitmap processedCopy() {
        NativeBitmap processed = processed();
        return BitmapHelper.isAvailable(processed) ? processed.copy() : null;
    }

    public FaceData processedFaceDataCopy() {
        FaceData faceData = mImageStateToFaceDataMap.get(ImageState.PROCESSED);
        return faceData != null ? faceData.copy() : null;
    }

    /**
     * True only when the stage bitmap is usable and the write succeeds; after a successful write
     * the original file path and the target are passed to ImageSaveHelper, and the file is added
     * to the media store when requested.
     */
    public boolean save(ImageState state, String toPath, boolean registToMediaStore) {
        boolean result = false;
        NativeBitmap bitmap = fetch(state);
        if (BitmapHelper.isAvailable(bitmap) && BitmapHelper.saveBitmap(bitmap, toPath, registToMediaStore)) {
            result = true;
            ImageSaveHelper.onImageSaved(mOriginalImageFilePath, toPath);
            if (registToMediaStore) {
                MediaStoreHelper.addImageToMediaStore(toPath, BaseApplication.getApplication());
            }
        }
        return result;
    }

    public boolean currentImageAvailable() {
        // Both the bitmap and a selected stage are needed; after pipeline_recycle the state is
        // null, so this turns false even while mCurrentImage still holds a reference.
        return BitmapHelper.isAvailable(mCurrentImage) && mCurrentState != null;
    }

    private FaceData currentFaceDataCopy() {
        return mCurrentFaceData != null ? mCurrentFaceData.copy() : null;
    }

    /**
     * 复制传入的找点结果作为当前面部数据，并据此更新插值点
     */
    public void copyFaceDataAsCurrent(FaceData faceData) {
        // Ignored when there is no usable current image or the data has no faces, so current face
        // data is never replaced by an empty result here. The existing points object is reused
        // when present and recomputed against the current image.
        if (BitmapHelper.isAvailable(mCurrentImage) && faceData != null && faceData.getFaceCount() > 0) {
            mCurrentFaceData = faceData.copy();
            if (mInterPoint == null) {
                mInterPoint = new InterPoint();
            }
            mInterPoint.run(mCurrentImage, mCurrentFaceData);
        }
    }

    public void updateFaceDataAndInterPoint() {
        // Detection runs when face detection at start succeeded or single-figure focus is off, and
        // a usable current image exists. Zero faces clear both face data and points to null. The
        // dirty flags are cleared in every case, including when detection was skipped, so stale
        // data is not re-checked until the next edit marks it.
        if ((mDetectFaceSuccessFirstTime || !mFocusOnSingleFigure) && BitmapHelper.isAvailable(current())) {
            mCurrentFaceData = FaceDetector.detectFaces(current());
            if (mCurrentFaceData != null && mCurrentFaceData.getFaceCount() > 0) {
                updateInterPoint();
            } else {
                mCurrentFaceData = null;
                mInterPoint = null;
            }
        }
        mFaceDataCouldBeDirty.setValue(false);
        this.mInterPointDataCouldBeDirty = false;
    }

    /**
     * Keeps the given object itself as current face data, not a copy, and ignores null or empty
     * data so the existing landmarks stay.
     */
    public void setFaceData(FaceData faceData) {
        if (faceData != null && faceData.getFaceCount() > 0) {
            mCurrentFaceData = faceData;
            updateInterPoint();
        }
    }

    /**
     * Points are recomputed only when faces exist; with none, the old points object is kept. The
     * dirty flag is cleared either way.
     */
    protected void updateInterPoint() {
        if (mCurrentFaceData != null && mCurrentFaceData.getFaceCount() > 0) {
            if (mInterPoint == null) {
                mInterPoint = new InterPoint();
            }
            mInterPoint.run(mCurrentImage, mCurrentFaceData);
        }
        this.mInterPointDataCouldBeDirty = false;
    }

    public ImageProcessPipeline pipeline_updateInterPoint() {
        updateInterPoint();
        return this;
    }

    /**
     * True while any stage bitmap is held; stash entries are not counted.
     */
    public synchronized boolean hasImage() {
        return mImageStateToNativeBitmapMap.size() > 0;
    }

    /**
     * With face support, the cached face data and its stored interpolated points go along to
     * pipeline_append; without it, or when no face data was cached, only the bitmap is appended.
     * Returns true once the bitmap has been appended under state, whatever happened to face data.
     */
    public synchronized boolean fromCache(CacheIndex cache, ImageState state) {
        if (cache != null) {
            NativeBitmap image = cache.takeBitmap();
            if (BitmapHelper.isAvailable(image)) {
                if (mFunctionWithFace) {
                    FaceData faceData = cache.takeFaceData();
                    InterPoint interPoint = cache.getInterPoint();
                    if (faceData != null) {
                        pipeline_append(state, image, faceData, interPoint);
                    } else {
                        pipeline_append(state, image);
                    }
                } else {
                    pipeline_append(state, image);
                }
                return true;
            }
        }
        return false;
    }

    public synchronized boolean fromCache(CacheIndex cache) {
        return fromCache(cache, ImageState.PROCESSED);
    }

    public synchronized boolean fromStash(String stateTag) {
        return fromStash(stateTag, ImageState.PROCESSED);
    }

    /**
     * The stash keeps its own bitmap: the stage receives a copy, as does the face data, so popping
     * the stash later does not affect the stage. Points are computed on the stash bitmap, which
     * has the same pixels as the copy. Returns false for an empty tag or an unusable stash.
     */
    public synchronized boolean fromStash(String stateTag, ImageState moveToState) {
        boolean success = false;
        if (!TextUtils.isEmpty(stateTag)) {
            NativeBitmap stash = mCustomStateTagToNativeBitmapMap.get(stateTag);
            if (BitmapHelper.isAvailable(stash)) {
                if (mFunctionWithFace) {
                    FaceData stashFaceData = mCustomStateTagToFaceDataMap.get(stateTag);
                    if (stashFaceData != null) {
                        InterPoint stashInterPoint = new InterPoint();
                        stashInterPoint.run(stash, stashFaceData);
                        pipeline_append(moveToState, stash.copy(), stashFaceData.copy(), stashInterPoint);
                    } else {
                        pipeline_append(moveToState, stash.copy());
                    }
                } else {
                    pipeline_append(moveToState, stash.copy());
                }
                success = true;
            }

        }
        return success;
    }

    /**
     * 将当前状向流程中增加一帧
     */
    public synchronized ImageProcessPipeline pipeline_append(ImageState state, NativeBitmap image) {
        return pipeline_append(state, image, null, null);
    }

    /**
     * A different bitmap already under the same state is recycled first; hashCode is used to avoid
     * recycling the image being appended. Given face data becomes current and is marked clean,
     * then points are either recomputed (face updates on and none supplied) or taken as supplied,
     * possibly null. With no face data and updates on, faces are detected; with no face data and
     * updates off, the previous stage's face data stays current and is copied under the new state
     * too.
     */
    public synchronized ImageProcessPipeline pipeline_append(ImageState state, NativeBitmap image, FaceData faceData, InterPoint faceInterPoint) {
        NativeBitmap oldImage = mImageStateToNativeBitmapMap.get(state);
        if (BitmapHelper.isAvailable(oldImage) && image.hashCode() != oldImage.hashCode()) {
            BitmapHelper.recycle(oldImage);
        }
        mCurrentImage = image;
        mCurrentState = state;
        if (faceData != null) {
            mCurrentFaceData = faceData;
            mFaceDataCouldBeDirty.setValue(false);
            if (mUpdateFaceDataOnFaceChanged && faceInterPoint == null) {
                updateInterPoint();
            } else {
                mInterPoint = faceInterPoint;
            }
        } else if (mUpdateFaceDataOnFaceChanged) {
            updateFaceDataAndInterPoint();
        }
        mImageStateToNativeBitmapMap.put(state, mCurrentImage);
        mImageStateToFaceDataMap.put(state, this.currentFaceDataCopy());
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_start(NativeBitmap originalImage, FaceData faceData) {
        return pipeline_start(originalImage, faceData, ImageState.ORIGINAL);
    }

    /**
     * Any images already held are flushed first, except leashed ones. Given face data skips
     * detection; points are computed only with face support. Without face data and with face
     * support, detection runs and its success is recorded for later single-figure checks. The face
     * data object is stored under the start state as is, not copied.
     */
    public synchronized ImageProcessPipeline pipeline_start(NativeBitmap originalImage, FaceData faceData, ImageState startState) {
        if (hasImage()) {
            flush();
        }
        mCurrentImage = originalImage;
        mCurrentState = startState;
        if (faceData != null) {
            mCurrentFaceData = faceData;
            mFaceDataCouldBeDirty.setValue(false);
            if (mFunctionWithFace) {
                updateInterPoint();
            }
        } else if (mFunctionWithFace) {
            updateFaceDataAndInterPoint();
            mDetectFaceSuccessFirstTime = mCurrentFaceData != null && mCurrentFaceData.getFaceCount() > 0;
        }
        mImageStateToNativeBitmapMap.put(startState, mCurrentImage);
        mImageStateToFaceDataMap.put(startState, mCurrentFaceData);
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_start(byte[] data, int maxSide) {
        return pipeline_start(data, maxSide, null);
    }

    /**
     * The image is decoded from memory and limited by maxSide. Known faces force classification to
     * 5; only a face-free image runs the classifier, and only when classification was enabled in
     * the constructor.
     */
    public synchronized ImageProcessPipeline pipeline_start(byte[] data, int maxSide, FaceData faceData) {
        if (hasImage()) {
            flush();
        }
        mCurrentImage = MteImageLoader.loadImageFromMemoryToNativeBitmap(data, maxSide, true, true);
        mCurrentState = ImageState.ORIGINAL;
        if (faceData != null) {
            mCurrentFaceData = faceData;
            if (mFunctionWithFace) {
                updateInterPoint();
            }
        } else if (mFunctionWithFace) {
            updateFaceDataAndInterPoint();
            mDetectFaceSuccessFirstTime = mCurrentFaceData != null && mCurrentFaceData.getFaceCount() > 0;
        }
        if (mCurrentFaceData != null && mCurrentFaceData.getFaceCount() > 0) {
            mImageClassification = 5;
        } else if (mFunctionWithClassification) {
            MTImageClassifier classifier = new MTImageClassifier();
            mImageClassification = classifier.detectWithNativeBitmap(mCurrentImage);
        }
        mImageStateToNativeBitmapMap.put(ImageState.ORIGINAL, mCurrentImage);
        mImageStateToFaceDataMap.put(ImageState.ORIGINAL, mCurrentFaceData);
        return this;
    }

    //将当前图片和面部数据的副本保存到中间状态
    public void setPiplineTag() {
        // Stores a copy, so later edits to the current image do not change this intermediate
        // stage; the face data copy is stored even when there is no current image.
        if (mCurrentImage != null)
            mImageStateToNativeBitmapMap.put(ImageState.PRE_PROCESSED_INTERMEDIATE, mCurrentImage.copy());
        mImageStateToFaceDataMap.put(ImageState.PRE_PROCESSED_INTERMEDIATE, mCurrentFaceData != null ? mCurrentFaceData.copy() : null);
    }

    public synchronized ImageProcessPipeline pipeline_start(String localPath, int maxSide) {
        return pipeline_start(localPath, maxSide, (FaceData) null);
    }

    public synchronized ImageProcessPipeline pipeline_start(String localPath, int maxSide, FaceData faceData) {
        return pipeline_start(localPath, maxSide, faceData, ImageState.ORIGINAL);
    }

    /**
     * Same order as the byte-array start, but the image is decoded from the file at localPath and
     * that path is recorded, so save can report it later.
     */
    public synchronized ImageProcessPipeline pipeline_start(String localPath, int maxSide, FaceData faceData, ImageState startState) {
        if (hasImage()) {
            flush();
        }
        mCurrentImage = MteImageLoader.loadImageFromFileToNativeBitmap(localPath, maxSide, true, false);
        mCurrentState = startState;
        mOriginalImageFilePath = localPath; //记录原始图片的地址
        if (faceData != null) {
            mCurrentFaceData = faceData;
            mFaceDataCouldBeDirty.setValue(false);
            if (mFunctionWithFace) {
                updateInterPoint();
            }
        } else if (mFunctionWithFace) {
            updateFaceDataAndInterPoint();
            mDetectFaceSuccessFirstTime = mCurrentFaceData != null && mCurrentFaceData.getFaceCount() > 0;
        }
        if (mCurrentFaceData != null && mCurrentFaceData.getFaceCount() > 0) {
            mImageClassification = 5;
        } else if (mFunctionWithClassification) {
            MTImageClassifier classifier = new MTImageClassifier();
            mImageClassification = classifier.detectWithNativeBitmap(mCurrentImage);
        }
        mImageStateToNativeBitmapMap.put(startState, mCurrentImage);
        mImageStateToFaceDataMap.put(startState, mCurrentFaceData);
        return this;
    }

    /**
     * Swaps the current stage's bitmap and face data in place: the old bitmap is recycled and the
     * given face data becomes current as is. Points and dirty flags are not touched, so callers
     * with new landmarks should refresh points themselves.
     */
    public synchronized ImageProcessPipeline pipeline_replace(NativeBitmap image, FaceData faceData) {
        NativeBitmap oldImage = mImageStateToNativeBitmapMap.get(mCurrentState);
        if (BitmapHelper.isAvailable(oldImage)) {
            BitmapHelper.recycle(oldImage);
        }
        mImageStateToNativeBitmapMap.put(mCurrentState, image);
        mCurrentImage = image;
        mImageStateToFaceDataMap.put(mCurrentState, faceData);
        mCurrentFaceData = mImageStateToFaceDataMap.get(mCurrentState);
        return this;
    }

    /**
     * Switches stages without touching points or dirty flags, for callers that do not need
     * landmarks to follow the image right away.
     */
    public synchronized ImageProcessPipeline pipeline_to_state__fast(ImageState targetState) {
        mCurrentImage = mImageStateToNativeBitmapMap.get(targetState);
        mCurrentImage = mImageStateToNativeBitmapMap.get(targetState);
        mCurrentFaceData = mImageStateToFaceDataMap.get(targetState);
        mCurrentState = targetState;
        return this;
    }

    /**
     * Always marks points dirty so getInterPoint recomputes them for the new stage. When the stage
     * actually changes and face-change updates are on, they are recomputed right away, which
     * clears that flag again.
     */
    public synchronized ImageProcessPipeline pipeline_to_state(ImageState targetState) {
        this.mCurrentImage = mImageStateToNativeBitmapMap.get(targetState);
        this.mCurrentFaceData = mImageStateToFaceDataMap.get(targetState);
        this.mInterPointDataCouldBeDirty = true;
        if (this.mCurrentState != null && !this.mCurrentState.equals(targetState)) {
            mCurrentState = targetState;
            if (mUpdateFaceDataOnFaceChanged)
                updateInterPoint();
        } else {
            mCurrentState = targetState;
        }
        return this;
    }

    /**
     * 图像是否被外部保留，被保留的图像在flush时不会被回收
     *
     * @param nativeBitmap 需要检查的Bitmap
     * @return 是否被保留
     */
    private boolean isImageLeashed(NativeBitmap nativeBitmap) {
        // Checks by object identity through the synchronized map; the map holds at most one entry
        // per ImageState.
        return mRetainedImageMap.containsValue(nativeBitmap);
    }

    /**
     * Retaining a stage's bitmap lets it outlive flush, for example while a caller still displays
     * it; unusable bitmaps are not recorded.
     */
    public synchronized ImageProcessPipeline pipeline_leash(ImageState state) {
        NativeBitmap nativeBitmap = mImageStateToNativeBitmapMap.get(state);
        if (BitmapHelper.isAvailable(nativeBitmap)) {
            mRetainedImageMap.put(state, nativeBitmap);
        }
        return this;
    }

    /**
     * If the stage still holds a usable bitmap, only the retention is dropped and the pipeline
     * owns it again. Otherwise the bitmap was flushed or popped while leashed, so nothing else
     * frees it and it is recycled here.
     */
    public synchronized ImageProcessPipeline pipeline_unleash(ImageState state) {
        if (BitmapHelper.isAvailable(mImageStateToNativeBitmapMap.get(state))) {
            mRetainedImageMap.remove(state);
        } else {
            NativeBitmap bitmap = mRetainedImageMap.remove(state);
            BitmapHelper.recycle(bitmap);
        }
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_save(String localPath) {
        return pipeline_save(localPath, true);
    }

    /**
     * Does nothing when no current image is available; unlike save, the original path is not
     * reported after writing.
     */
    public synchronized ImageProcessPipeline pipeline_save(String localPath, boolean addToMediaStore) {
        if (currentImageAvailable()) {
            boolean ret = BitmapHelper.saveBitmap(mCurrentImage, localPath, addToMediaStore);
            if (ret && addToMediaStore) {
                MediaStoreHelper.addImageToMediaStore(localPath, BaseApplication.getApplication());
            }
        }
        return this;
    }

    /**
     * Frees the current bitmap and forgets its stage; with the state cleared, following edits are
     * skipped until another stage is selected or appended.
     */
    public synchronized ImageProcessPipeline pipeline_recycle() {
        if (currentImageAvailable()) {
            BitmapHelper.recycle(mCurrentImage);
            mImageStateToNativeBitmapMap.remove(mCurrentState);
            mImageStateToFaceDataMap.remove(mCurrentState);
            this.mCurrentState = null;
        }
        return this;
    }

    /**
     * Writes a copy of the current image and a copy of its face data into another stage and
     * recycles what was there unless it is the current bitmap itself. The current stage stays
     * current.
     */
    public synchronized ImageProcessPipeline pipeline_copyTo(ImageState copyToState) {
        if (currentImageAvailable()) {
            NativeBitmap originalImage = mImageStateToNativeBitmapMap.get(copyToState);
            if (BitmapHelper.isAvailable(originalImage) && originalImage.hashCode() != mCurrentImage.hashCode()) {
                BitmapHelper.recycle(originalImage);
            }
            NativeBitmap currentImageCopy = mCurrentImage.copy();
            mImageStateToNativeBitmapMap.put(copyToState, currentImageCopy);
            mImageStateToFaceDataMap.put(copyToState, this.currentFaceDataCopy());
        }
        return this;
    }

    /**
     * Saves a copy of the current image and face data under a named stash, recycling an older
     * stash bitmap with that tag unless it is the current image; fromStash restores it later.
     */
    public synchronized ImageProcessPipeline pipeline_stash_apply(String stashTag) {
        if (!TextUtils.isEmpty(stashTag) && currentImageAvailable()) {
            NativeBitmap originalImage = mCustomStateTagToNativeBitmapMap.get(stashTag);
            if (BitmapHelper.isAvailable(originalImage) && originalImage.hashCode() != mCurrentImage.hashCode()) {
                BitmapHelper.recycle(originalImage);
            }
            NativeBitmap currentImageCopy = mCurrentImage.copy();
            mCustomStateTagToNativeBitmapMap.put(stashTag, currentImageCopy);
            mCustomStateTagToFaceDataMap.put(stashTag, this.currentFaceDataCopy());
        }
        return this;
    }

    /**
     * Discards the named stash without restoring it; the null check on the current image lets this
     * run even when no stage is active.
     */
    public synchronized ImageProcessPipeline pipeline_stash_pop(String stashTag) {
        if (!TextUtils.isEmpty(stashTag)) {
            NativeBitmap originalImage = mCustomStateTagToNativeBitmapMap.get(stashTag);
            if (BitmapHelper.isAvailable(originalImage) && (mCurrentImage == null || originalImage.hashCode() != mCurrentImage.hashCode())) {
                BitmapHelper.recycle(originalImage);
            }
            mCustomStateTagToNativeBitmapMap.remove(stashTag);
            mCustomStateTagToFaceDataMap.remove(stashTag);
        }
        return this;
    }

    /**
     * After cropping with the EXIF orientation, faces are re-detected whenever face support is on,
     * regardless of the face-change update setting.
     */
    public synchronized ImageProcessPipeline pipeline_cutWithExif(RectF clipBox, int orientation) {
        if (currentImageAvailable()) {
            ImageEditProcessor.cutWithExif(mCurrentImage, clipBox, orientation);
            if (mFunctionWithFace) {
                updateFaceDataAndInterPoint();
            }
        }
        return this;
    }

    /**
     * Blends the given image into the current one at the given alpha; a failure is only printed
     * and the current image keeps whatever state the mix left.
     */
    public synchronized ImageProcessPipeline pipeline_alphaMix(NativeBitmap image, float alpha) {
        if (currentImageAvailable() && BitmapHelper.isAvailable(image)) {
            try {
                MixingUtil.alphaMix(mCurrentImage, image, alpha);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return this;
    }

    /**
     * 调整皮肤颜色并同mask mix
     *
     * @param whitening  美白初始化参数
     * @param saturation 饱和度初始化参数
     * @param mask       mask，调整之后mixingwith mask
     */
    public synchronized ImageProcessPipeline pipeline_adjustSkinColorAndMixWithMask(float whitening, float saturation, Bitmap mask) {
        // Always starts from a copy of ORIGINAL rather than the current image, so repeated calls
        // do not stack whitening; an ORIGINAL stage must therefore exist. The adjusted copy is
        // mixed into the current image through the mask at full strength, errors are logged and
        // processing continues, and the temporary copy is recycled on every path.
        if (currentImageAvailable()) {
            NativeBitmap tempImage = fetch(ImageState.ORIGINAL).copy();
            try {
                BeautyProcessor.skinWhitening(tempImage, whitening);
                BeautyProcessor.skinColorAdjust(tempImage, saturation);
            } catch (Exception e) {
                e.printStackTrace();
                Debug.error(TAG, "process error");
            }

            if (BitmapUtils.isAvailable(mask)) {
                try {
                    MixingUtil.mixingWidthMask(tempImage, mCurrentImage, mask, 1.0f);
                } catch (Exception e) {
                    e.printStackTrace();
                    Debug.error(TAG, "error occur while mixing with mask.");
                } finally {
                    tempImage.recycle();
                }
            } else {
                tempImage.recycle();
            }
        }
        return this;
    }

    /**
     * With a usable target, the current image is drawn onto it; without one, a new bitmap of the
     * current width and height is created and registered. The target receives a copy of the
     * current face data in both cases.
     */
    public synchronized ImageProcessPipeline pipeline_drawTo(ImageState drawTo) {
        if (currentImageAvailable()) {
            NativeBitmap image = mImageStateToNativeBitmapMap.get(drawTo);
            if (BitmapHelper.isAvailable(image)) {
                NativeBitmap.drawBitmap(mCurrentImage, image);
                mImageStateToFaceDataMap.put(drawTo, currentFaceDataCopy());
            } else {
                image = NativeBitmap.createBitmap(mCurrentImage.getWidth(), mCurrentImage.getHeight());
                mImageStateToNativeBitmapMap.put(drawTo, image);
                mImageStateToFaceDataMap.put(drawTo, currentFaceDataCopy());
            }
        }
        return this;
    }

    /**
     * The old target bitmap is recycled unless it is the current image, then replaced by a scaled
     * bitmap made from the current image; the current image itself keeps its size.
     */
    public synchronized ImageProcessPipeline pipeline_scaleTo(ImageState scaleTo, int dstWidth, int dstHeight) {
        if (currentImageAvailable()) {
            NativeBitmap image = mImageStateToNativeBitmapMap.get(scaleTo);
            if (BitmapHelper.isAvailable(image) && image.hashCode() != mCurrentImage.hashCode()) {
                BitmapHelper.recycle(image);
            }
            image = mCurrentImage.scale(dstWidth, dstHeight);
            mImageStateToNativeBitmapMap.put(scaleTo, image);
            mImageStateToFaceDataMap.put(scaleTo, currentFaceDataCopy());
        }
        return this;
    }

    /**
     * Skipped when no face is known (using the cached count), when canProcess is false or no image
     * is current. Stale face data is refreshed first so the warp uses points that match the
     * pixels. Since slimming moves facial features, faces are then re-detected or the data is
     * marked dirty.
     */
    public synchronized ImageProcessPipeline pipeline_autoSlimFace(MteDict dict, float slimFaceLevel, boolean canProcess, int multiFaceOp) {
        if (currentImageAvailable() && getFaceCount() >= 1 && canProcess) {
            if (mFaceDataCouldBeDirty.getValue()) {
                updateFaceDataAndInterPoint();
            }
            if (dict != null) {
                FaceSlimProcessor.autoSlimFace(mCurrentImage, this.mInterPoint, dict, slimFaceLevel, multiFaceOp);
            } else {
                FaceSlimProcessor.autoSlimFace(mCurrentImage, this.mInterPoint, slimFaceLevel, multiFaceOp);
            }
            if (mUpdateFaceDataOnFaceChanged) {
                updateFaceDataAndInterPoint();
            } else {
                mFaceDataCouldBeDirty.setValue(true);
            }
        }
        return this;
    }

    /**
     * Defaults to processing allowed and multiFaceOp 0.
     */
    public synchronized ImageProcessPipeline pipeline_autoSlimFace(MteDict dict, float slimFaceLevel) {
        return pipeline_autoSlimFace(dict, slimFaceLevel, true, 0);
    }

    public synchronized ImageProcessPipeline pipeline_autoSlimFace(MteDict dict, float slimFaceLevel, int multiFaceOp) {
        return pipeline_autoSlimFace(dict, slimFaceLevel, true, multiFaceOp);
    }

    /**
     * 手动瘦脸
     *
     * @param startPointF 手指滑动的起点坐标
     * @param endPointF   手指滑动的终点坐标
     * @param radius      受这个半径影响的区域的大小
     * @param strength    手动瘦脸力度
     */
    public synchronized ImageProcessPipeline pipeline_manualSlimFace(PointF startPointF, PointF endPointF, float radius, float strength) {
        // The warp follows the finger stroke and needs no face data, but it moves pixels, so face
        // data is re-detected or marked dirty afterwards.
        if (currentImageAvailable()) {
            FaceSlimProcessor.renderProc(mCurrentImage, startPointF, endPointF, radius, strength);
            if (mUpdateFaceDataOnFaceChanged) {
                updateFaceDataAndInterPoint();
            } else {
                mFaceDataCouldBeDirty.setValue(true);
            }
        }
        return this;
    }

    /**
     * Same pattern as auto slim: refresh stale points, warp through the dictionary or the plain
     * level, then re-detect or mark face data dirty.
     */
    public synchronized ImageProcessPipeline pipeline_autoZoomEye(MteDict dict, float zoomEyeLevel, boolean canProcess, int multiFaceOp) {
        if (currentImageAvailable() && getFaceCount() >= 1 && canProcess) {
            if (mFaceDataCouldBeDirty.getValue()) {
                updateFaceDataAndInterPoint();
            }
            if (dict != null) {
                EyeZoomProcessor.autoZoomEye(mCurrentImage, mInterPoint, dict, zoomEyeLevel, multiFaceOp);
            } else {
                EyeZoomProcessor.autoZoomEye(mCurrentImage, mInterPoint, zoomEyeLevel, multiFaceOp);
            }
            if (mUpdateFaceDataOnFaceChanged) {
                updateFaceDataAndInterPoint();
            } else {
                mFaceDataCouldBeDirty.setValue(true);
            }
        }
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_autoZoomEye(MteDict dict, float zoomEyeLevel) {
        return pipeline_autoZoomEye(dict, zoomEyeLevel, true, 0);
    }

    public synchronized ImageProcessPipeline pipeline_autoZoomEye(MteDict dict, float zoomEyeLevel, int multiFaceOp) {
        return pipeline_autoZoomEye(dict, zoomEyeLevel, true, multiFaceOp);
    }

    /**
     * 手动放大眼睛
     *
     * @param centerPointF 手指按下的点坐标
     * @param radius       受这个半径影响的区域的大小
     * @param zoomEyeLevel 放大力度
     */
    public synchronized ImageProcessPipeline pipeline_manualZoomEye(PointF centerPointF, float radius, int zoomEyeLevel) {
        // Zooms around the touch point without face data; afterwards faces are re-detected or
        // marked dirty.
        if (currentImageAvailable()) {
            EyeZoomProcessor.renderProc(mCurrentImage, centerPointF, radius, zoomEyeLevel);
            if (mUpdateFaceDataOnFaceChanged) {
                updateFaceDataAndInterPoint();
            } else {
                mFaceDataCouldBeDirty.setValue(true);
            }
        }
        return this;
    }


    /**
     * Uses the cached face data and points without refreshing dirty data, and leaves the face data
     * and dirty flags as they were afterwards.
     */
    public synchronized ImageProcessPipeline pipeline_autoBrightEye(MteDict dict, float eyeBrightLevel, boolean canProcess, int multiFaceOp) {
        if (currentImageAvailable() && getFaceCount() >= 1 && canProcess) {
            if (dict != null) {
                EyeBrightProcessor.autoBrightEyeOstu(mCurrentImage, mCurrentFaceData, mInterPoint, dict, eyeBrightLevel, multiFaceOp);
            } else {
                EyeBrightProcessor.autoBrightEyeOstu(mCurrentImage, mCurrentFaceData, mInterPoint, eyeBrightLevel, multiFaceOp);
            }
        }
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_autoBrightEye(MteDict dict, float eyeBrightLevel, int multiFaceOp) {
        return pipeline_autoBrightEye(dict, eyeBrightLevel, true, multiFaceOp);
    }

    public synchronized ImageProcessPipeline pipeline_autoBrightEye(MteDict dict, float eyeBrightLevel) {
        return pipeline_autoBrightEye(dict, eyeBrightLevel, true, 0);
    }

    /**
     * 手动亮眼
     */
    public synchronized ImageProcessPipeline pipeline_manualBrightEye(MteDict dict, Bitmap eyeOutline) {
        // The brightening runs on a copy of the whole image, which is then blended back only
        // inside the eye outline mask at 0.6 strength; a blend failure is printed, and the copy is
        // recycled either way.
        if (currentImageAvailable() && BitmapUtils.isAvailable(eyeOutline)) {
            NativeBitmap newBitmap = mCurrentImage.copy();
            EyeBrightProcessor.brightProc(newBitmap, dict);
            try {
                MixingUtil.mixingWidthMask(newBitmap, mCurrentImage, eyeOutline, 0.6f);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BitmapHelper.recycle(newBitmap);
        }
        return this;
    }

    /**
     * 自动去黑眼圈
     */
    public synchronized ImageProcessPipeline pipeline_autoRemoveBlackEye(MteDict dict, float eyeRedLevel, boolean canProcess, int multiFaceOp) {
        // Like auto eye brightening, this uses cached face data without refreshing and leaves the
        // face state unchanged afterwards; without a dictionary it falls back to fixed parameters.
        if (currentImageAvailable() && getFaceCount() >= 1 && canProcess) {
            if (dict != null) {
                RemoveBlackEyeProcessor.autoRemoveBlackEyeOpt(mCurrentImage, mCurrentFaceData, mInterPoint, dict, eyeRedLevel, multiFaceOp);
            } else {
                RemoveBlackEyeProcessor.autoRemoveBlackEyeOpt(mCurrentImage, mCurrentFaceData, mInterPoint, 0.4f, eyeRedLevel, 0.2f, 1, multiFaceOp);
            }
        }
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_autoRemoveBlackEye(MteDict dict, float eyeRedLevel, int multiFaceOp) {
        return pipeline_autoRemoveBlackEye(dict, eyeRedLevel, true, multiFaceOp);
    }

    public synchronized ImageProcessPipeline pipeline_autoRemoveBlackEye(MteDict dict, float eyeRedLevel) {
        return pipeline_autoRemoveBlackEye(dict, eyeRedLevel, true, 0);
    }

    /**
     * 手动去黑眼圈
     */
    public synchronized ImageProcessPipeline pipeline_manualRemoveBlackEye(Bitmap eyeOutline) {
        // The outline bitmap decides where the removal applies; afterwards faces are re-detected
        // or marked dirty.
        if (currentImageAvailable() && BitmapUtils.isAvailable(eyeOutline)) {
            RemoveBlackEyeProcessor.removeBlackEye(mCurrentImage, eyeOutline);
            if (mUpdateFaceDataOnFaceChanged) {
                updateFaceDataAndInterPoint();
            } else {
                mFaceDataCouldBeDirty.setValue(true);
            }
        }
        return this;
    }

    /**
     * The texture bitmap selects the area to erase; because pixels change, face data is
     * re-detected or marked dirty afterwards.
     */
    public synchronized ImageProcessPipeline pipeline_remover(Bitmap textureBitmap) {
        if (currentImageAvailable() && BitmapUtils.isAvailable(textureBitmap)) {
            MteEliminatePenProcessor.eliminatePen(mCurrentImage, textureBitmap);
            if (mUpdateFaceDataOnFaceChanged) {
                updateFaceDataAndInterPoint();
            } else {
                mFaceDataCouldBeDirty.setValue(true);
            }
        }
        return this;
    }

    /**
     * 去皱纹
     */
    public synchronized ImageProcessPipeline pipeline_removeWrinkle(Bitmap textureBitmap, int wrinkleLevel) {
        // Smooths wrinkles at the given level where the texture bitmap marks them, then re-detects
        // faces or marks face data dirty.
        if (currentImageAvailable() && BitmapUtils.isAvailable(textureBitmap)) {
            WrinkleSmoothProcessor.wrinkleSmooth(mCurrentImage, textureBitmap, wrinkleLevel);
            if (mUpdateFaceDataOnFaceChanged) {
                updateFaceDataAndInterPoint();
            } else {
                mFaceDataCouldBeDirty.setValue(true);
            }
        }
        return this;
    }

    /**
     * 美白磨皮
     */
    public synchronized ImageProcessPipeline pipeline_skinBeauty(MteDict dict, float level, boolean canProcess) {
        // Face data and points are passed only when at least one face is known, so face-free
        // images still get whole-image processing with nulls; face state is not refreshed before
        // or after.
        if (currentImageAvailable() && canProcess) {
            boolean hasFace = getFaceCount() > 0;
            if (dict != null)
                BeautyProcessor.skinBeauty(mCurrentImage, hasFace ? mCurrentFaceData : null, hasFace ? mInterPoint : null, dict, level);
            else
                BeautyProcessor.skinBeauty(mCurrentImage, hasFace ? mCurrentFaceData : null, hasFace ? mInterPoint : null, false, level);
        }
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_skinBeauty(MteDict dict, float level) {
        return pipeline_skinBeauty(dict, level, true);
    }

    /**
     * 美白
     */
    public synchronized ImageProcessPipeline pipeline_skinWhitening(float level, boolean canProcess) {
        // Adjusts the whole image with no face data, and face state is left untouched.
        if (currentImageAvailable() && canProcess) {
            AdjustSkinProcessor.skinWhitening(mCurrentImage, level);
        }
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_skinWhitening(float level) {
        return pipeline_skinWhitening(level, true);
    }

    /**
     * 肤色调整
     */
    public synchronized ImageProcessPipeline pipeline_skinColorAdjust(float level, boolean canProcess) {
        // Passes no mask, so the adjustment covers the whole image; face state is left untouched.
        if (currentImageAvailable() && canProcess) {
            AdjustSkinProcessor.adjustSkin(mCurrentImage, null, level);
        }
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_skinColorAdjust(float level) {
        return pipeline_skinColorAdjust(level, true);
    }

    /**
     * 自动去斑
     */
    public synchronized ImageProcessPipeline pipeline_autoRemoveSpots(boolean canProcess, MteDict dict, int multiFaceOp) {
        // Needs at least one cached face; without a dictionary the processor's own defaults are
        // used, with a dictionary the intensity is fixed at 1.0.
        if (currentImageAvailable() && getFaceCount() >= 1 && canProcess) {
            if (dict != null) {
                RemoveSpotsProcessor.autoRemoveSpots2(mCurrentImage, mCurrentFaceData, mInterPoint, dict, 1.0f, multiFaceOp);
            } else {
                RemoveSpotsProcessor.autoRemoveSpots2(mCurrentImage, mCurrentFaceData, mInterPoint, multiFaceOp);
            }
        }
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_autoRemoveSpots(MteDict dict) {
        return pipeline_autoRemoveSpots(true, dict, 0);
    }

    public synchronized ImageProcessPipeline pipeline_autoRemoveSpots(MteDict dict, int multiFaceOp) {
        return pipeline_autoRemoveSpots(true, dict, multiFaceOp);
    }

    /**
     * 手动去斑
     */
    public synchronized ImageProcessPipeline pipeline_manualRemoveSpots(Bitmap mask, int deCount, int deCoef) {
        // deCount and deCoef are passed straight to the processor; afterwards faces are
        // re-detected or marked dirty.
        if (currentImageAvailable() && BitmapUtils.isAvailable(mask)) {
            RemoveSpotsProcessor.removeSpots(mCurrentImage, mask, deCount, deCoef);
            if (mUpdateFaceDataOnFaceChanged) {
                updateFaceDataAndInterPoint();
            } else {
                mFaceDataCouldBeDirty.setValue(true);
            }
        }
        return this;
    }

    /**
     * 滤镜
     */
    public synchronized ImageProcessPipeline pipeline_renderProc(int filterId, float intensity) {
        // Applies the filter by id at the given intensity; face state is not changed.
        if (currentImageAvailable()) {
            FilterProcessor.renderProc(mCurrentImage, filterId, intensity);
        }
        return this;
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the held bitmaps when the pipeline is collected, so pipelines that are never
        // flushed do not keep native memory beyond their own lifetime.
        super.finalize();
        flush();
    }

    public synchronized ImageProcessPipeline pipeline_stretchVertical(float centerX, float centerY, float strength) {
        if (currentImageAvailable()) {
            // Stretching moves pixels vertically around the centre, so face data is re-detected or
            // marked dirty afterwards.
            ImageEditProcessor.stretchVerticle(mCurrentImage, centerX, centerY, strength);
            if (mUpdateFaceDataOnFaceChanged) {
                updateFaceDataAndInterPoint();
            } else {
                mFaceDataCouldBeDirty.setValue(true);
            }
        }
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_scenarioBeautify(int scenarioID, float intensity) {
        if (currentImageAvailable()) {
            // Scenario 2 reshapes the face first and then applies the scenario effect; other ids
            // only get the effect. Both use the cached face data and points as they are.
            if (scenarioID == 2) {
                scenarioBeautyShape(mCurrentImage, mCurrentFaceData, mInterPoint);
            }
            BeautyProcessor.scenarioBeautify(mCurrentImage, mCurrentFaceData, mInterPoint, scenarioID, intensity);
        }
        return this;
    }

    /**
     * Static synchronized, so calls lock on the class and are serialized across all pipelines,
     * including calls to the Bitmap overload. Skipped unless faces and points exist; the
     * dark-circle removal and slimming use fixed parameter sets.
     */
    public static synchronized void scenarioBeautyShape(final NativeBitmap image, final FaceData faceData, final InterPoint interPoint) {
        if (faceData != null && faceData.getFaceCount() > 0 && interPoint != null) {
            RemoveBlackEyeProcessor.autoRemoveBlackEyeOpt(image, faceData, interPoint, 0.4f, 0.5f, 0.2f, 1);
            FaceSlimProcessor.autoSlimFace(image, interPoint, 1.0f, 0.35f, 0.7f, 0.6f, 0.2f, 0.4f, 0.34f, -0.5f);
        }
    }

    /**
     * Same fixed sequence for a plain Bitmap, sharing the class-wide lock with the NativeBitmap
     * overload.
     */
    public static synchronized void scenarioBeautyShape(final Bitmap image, final FaceData faceData, final InterPoint interPoint) {
        if (faceData != null && faceData.getFaceCount() > 0 && interPoint != null) {
            RemoveBlackEyeProcessor.autoRemoveBlackEyeOpt(image, faceData, interPoint, 0.4f, 0.5f, 0.2f, 1);
            FaceSlimProcessor.autoSlimFace(image, interPoint, 1.0f, 0.35f, 0.7f, 0.6f, 0.2f, 0.4f, 0.34f, -0.5f);
        }
    }
}
