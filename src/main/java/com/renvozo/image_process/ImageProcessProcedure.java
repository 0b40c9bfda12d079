/*
 * Runs one image-editing session on an ImageProcessPipeline. A start method (file, native bitmap,
 * cache index or another procedure) loads the original image, copies it into the PROCESSED state
 * and opens a CacheIndex for it. The adjust and append methods then run PipelineOperation
 * callbacks on a chosen pipeline state, and each valid result is written to a newly opened
 * CacheIndex. The two CacheIndex fields, the optional UndoRedoCacheIndexStack and ImageStateFlags
 * are the state that undo/redo, the save checks and saveInstanceState/restoreInstanceState read
 * and write. Mode booleans fixed in the constructor decide which branches run. A start method has
 * to run first, because the process methods use the original cache index and pipeline states it
 * sets up.
 */
package com.renvozo.image_process;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.uxkit.util.codingUtil.EssenceEvaluable;
import com.renvozo.library.uxkit.util.codingUtil.EssenceField;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.util.o.MemoryUtil;

import java.io.File;

/**
 * Class for process image procedure.
 */
@EssenceEvaluable("content")
public class ImageProcessProcedure
{
    private static final String TAG = "ImageProcessProcedure";

    /**
     * Bundle keys shared by saveInstanceState and restoreInstanceState; both methods must use the
     * same constants, or restored fields come back null.
     */
    private static final String STATE_KEY_STATE_FLAGS = "state_key_state_data";
    private static final String STATE_KEY_UNDO_REDO_STACK = "state_key_undo_redo_stack";
    private static final String STATE_KEY_ORIGINAL_IMAGE_CACHE = "state_key_original_image_cache";
    private static final String STATE_KEY_PROCESSED_IMAGE_CACHE = "state_key_processed_image_cache";
    private static final String STATE_KEY_RECOGNIZED_IMAGE_CLASSIFICATION = "state_key_recognized_image_classification";

    /**
     * Stash tag for the base image that adjustProcess builds on in append mode. appendProcess and
     * appendProcessOnIntermediate store under it in adjust mode, adjustProcess reads it with
     * fromStash, and undo and redo pop it.
     */
    private static final String PROCESS_STASH_TAG__ADJUST_PROCESS_BASE = "process_stash_tag__adjust_process_base";

    // runtime
    @EssenceField("content")
    public ImageProcessPipeline mProcessPipeline;
    /**
     * Holds started, processed, previewProcessed, stashed, needsSave, saveNotNeeded,
     * changedSinceSave and lastSavePath. restoreInstanceState replaces the whole object, so it is
     * null after restoring from a bundle that lacks it.
     */
    private ImageStateFlags mStateFlags;
    /**
     * Set by startFromFile even when the procedure was already started, and copied from the source
     * by startFromProcedure.
     */
    private String mOriginFilePath;
    private ErrorCallback mErrorCallback;
    private String mCacheDir;
    private String mProcedureId;
    /**
     * Exists only when the undo bit is set. Many methods test it for null to choose between
     * pushing an undo record and just setting the processed flag.
     */
    private UndoRedoCacheIndexStack mUndoRedoCacheImageStack;
    /**
     * A copy of the pipeline's face data, taken right after a start or a restore when both adjust
     * mode and the face function are on. destroy clears it.
     */
    private FaceData mOriginalFaceData = null; // only used for face adjust processing
    /**
     * Only stored and returned here; the setters fill it for callers to read back.
     */
    private int mPresupposedInitialFaceCount = 0;
    private boolean mNeedPresupposedInitialFaceCount = false;
    /**
     * Each start method opens this index, and the current-processed field starts as the same
     * object. Process methods then point the current field at new indexes, and resetProcess points
     * it back here.
     */
    private CacheIndex mCacheIndexForOriginalImage;
    private CacheIndex mCacheIndexForCurrentProcessedImage;
    /**
     * volatile so a value set on one thread is seen on another. The class only stores and returns
     * it; destroy does not read it.
     */
    private volatile boolean mCleanJobDelegatedToOtherObject;

    // mode
    private final boolean mModeUndoAble;
    private final boolean mModeRedoAble;
    private final boolean mModeAdjust;
    private final boolean mModeAppend;
    private final boolean mModeExhibition;
    private final boolean mModePreserveExtraData;
    private final boolean mModeProcessPreview;
    private final boolean mModeAsyncInitialize;
    private final boolean mModeForceUsePreviewSizeForResultImage;

    // functions
    private final boolean mFunctionWithFace;
    private final boolean mFunctionWithImageClassification;

    /**
     * Make a new procedure for image process
     *
     * @param procedureName An unique identifier for the procedure
     * @param cacheDir      The path of a directory for temporary files
     * @param modeFlags     Flags here can be combined to gain desired procedure behavior
     * @param undoCapacity  Capacity of undo records
     * @param withFaceData  Does pipeline process with face data newly got
     */
    public ImageProcessProcedure(String procedureName, String cacheDir, int modeFlags, int undoCapacity, boolean withFaceData)
    {
        // The directory is created first, because the undo stack, the pipeline and every
        // CacheIndex.buildPpmPath call use this path.
        MemoryUtil.createDirectory(cacheDir);

        // Bit meanings read off these masks: 1 append, 2 adjust, 4 undo, 8 redo, 0x10 exhibition,
        // 0x20 preview processing, 0x40 preserve extras, 0x80 async initialize, 0x200 force
        // preview size, 0x400 image classification.
        mModeUndoAble = (modeFlags & 4) != 0;
        mModeRedoAble = (modeFlags & 8) != 0;
        mModeAdjust = (modeFlags & 2) != 0;
        mModeAppend = (modeFlags & 1) != 0;
        mModeExhibition = (modeFlags & 0x10) != 0;
        mModePreserveExtraData = (modeFlags & 0x40) != 0;
        // Preview processing needs bit 0x20 and none of undo, append, redo or exhibition.
        // modeFlags 0x20 gives true, while 0x24 gives false because bit 4 turns undo on.
        mModeProcessPreview = (modeFlags & 0x20) != 0 &&
                !mModeUndoAble && !mModeAppend && !mModeRedoAble && !mModeExhibition;
        mModeAsyncInitialize = (modeFlags & 0x80) != 0;
        mModeForceUsePreviewSizeForResultImage = (modeFlags & 0x200) != 0;

        mFunctionWithFace = withFaceData;
        mFunctionWithImageClassification = (modeFlags & 0x400) != 0;

        mCacheDir = cacheDir;
        mStateFlags = new ImageStateFlags();
        // The id is the name, "@" and the object's hashCode, so two procedures with the same name
        // get different ids as long as their hash codes differ.
        mProcedureId = procedureName + "@" + hashCode();

        // Without the undo bit the stack stays null, and the redo bit alone has no effect on undo
        // and redo, since redo also checks mModeUndoAble.
        if (mModeUndoAble)
        {
            mUndoRedoCacheImageStack = new UndoRedoCacheIndexStack(undoCapacity, cacheDir, mModeRedoAble);
        }

        // The last pipeline argument is true exactly when bit 0x100 of modeFlags is clear.
        mProcessPipeline = new ImageProcessPipeline(mCacheDir, procedureName, mFunctionWithFace, mFunctionWithImageClassification,
                (modeFlags & 0x100) == 0);
    }

    public void setCleanJobDelegatedToOtherObject(boolean cleanJobDelegateToOtherObject)
    {
        mCleanJobDelegatedToOtherObject = cleanJobDelegateToOtherObject;
    }

    public boolean isCleanJobDelegatedToOtherObject()
    {
        return mCleanJobDelegatedToOtherObject;
    }

    public void setErrorCallback(ErrorCallback errorCallback)
    {
        mErrorCallback = errorCallback;
    }

    /**
     * returns an unique indicator for the procedure
     */
    public String getProcedureId()
    {
        return mProcedureId;
    }

    public int getPresupposedInitialFaceCount()
    {
        return mPresupposedInitialFaceCount;
    }

    public boolean isNeedPresupposedInitialFaceCount()
    {
        return mNeedPresupposedInitialFaceCount;
    }

    public boolean isNeedPresupposedImageClassification()
    {
        return mFunctionWithImageClassification;
    }

    /**
     * The setters return this so they can be chained, for example
     * setNeedPresupposedInitialFaceCount(true).setPresupposedInitialFaceCount(2).
     */
    public ImageProcessProcedure setNeedPresupposedInitialFaceCount(boolean needPresupposedInitialFaceCount)
    {
        mNeedPresupposedInitialFaceCount = needPresupposedInitialFaceCount;
        return this;
    }

    public ImageProcessProcedure setPresupposedInitialFaceCount(int presupposedInitialFaceCount)
    {
        mPresupposedInitialFaceCount = presupposedInitialFaceCount;
        return this;
    }

    /**
     * Takes the count from the index's face data. A null index, or one whose takeFaceData returns
     * null, leaves the previous count unchanged.
     */
    public ImageProcessProcedure setPresupposedInitialFaceCount(CacheIndex cacheIndex)
    {
        if (cacheIndex != null)
        {
            FaceData faceData = null;

            if ((faceData = cacheIndex.takeFaceData()) != null)
            {
                mPresupposedInitialFaceCount = faceData.getFaceCount();
            }
        }

        return this;
    }

    /**
     * The class is stored in the pipeline, not in this object, so saveInstanceState reads it back
     * from the pipeline.
     */
    public ImageProcessProcedure setPresupposedImageClassification(int imageClass)
    {
        mProcessPipeline.setImageClassification(imageClass);
        return this;
    }

    public void setPipelineAutoUpdateFaceData(boolean autoUpdateFaceData)
    {
        mProcessPipeline.setUpdateFaceDataOnFaceChanged(autoUpdateFaceData);
    }

    /**
     * Each part is written only when present, and the classification only when it is positive.
     * restoreInstanceState therefore sees missing keys as null or as its -1 default.
     */
    public void saveInstanceState(Bundle outState)
    {
        if (outState != null)
        {
            if (mCacheIndexForOriginalImage != null)
            {
                outState.putParcelable(STATE_KEY_ORIGINAL_IMAGE_CACHE, mCacheIndexForOriginalImage);
            }

            if (mCacheIndexForCurrentProcessedImage != null)
            {
                outState.putParcelable(STATE_KEY_PROCESSED_IMAGE_CACHE, mCacheIndexForCurrentProcessedImage);
            }

            if (mUndoRedoCacheImageStack != null)
            {
                outState.putParcelable(STATE_KEY_UNDO_REDO_STACK, mUndoRedoCacheImageStack);
            }


            if (mStateFlags != null)
            {
                outState.putParcelable(STATE_KEY_STATE_FLAGS, mStateFlags);
            }

            if (mProcessPipeline != null && mProcessPipeline.getImageClassification() > 0)
            {
                outState.putInt(STATE_KEY_RECOGNIZED_IMAGE_CLASSIFICATION, mProcessPipeline.getImageClassification());
            }
        }
    }

    /**
     * The cache indexes are restored first and handed to the pipeline so it can reload its images
     * before face data is copied. The undo stack and state flags are assigned last and become null
     * when the bundle lacks them.
     */
    public void restoreInstanceState(Bundle inState)
    {
        if (inState != null)
        {
            mCacheIndexForOriginalImage = inState.getParcelable(STATE_KEY_ORIGINAL_IMAGE_CACHE);
            mCacheIndexForCurrentProcessedImage = inState.getParcelable(STATE_KEY_PROCESSED_IMAGE_CACHE);

            if (mProcessPipeline != null)
            {
                mProcessPipeline.restoreOriginalAndProcessed(mCacheIndexForOriginalImage, mCacheIndexForCurrentProcessedImage);

                if (mModeAdjust && mFunctionWithFace)
                {
                    // The pipeline is moved to ORIGINAL before its face data is read, so the copy
                    // is taken in that state, as the start methods do right after starting.
                    mProcessPipeline.pipeline_to_state(ImageState.ORIGINAL);

                    if (mProcessPipeline.getFaceData() != null)
                    {
                        mOriginalFaceData = mProcessPipeline.getFaceData().copy();
                    }
                }

                // 恢复检测出的图像类型
                int imageClass = inState.getInt(STATE_KEY_RECOGNIZED_IMAGE_CLASSIFICATION, -1);
                // A missing key yields -1, so the pipeline classification is set only when a
                // positive value was saved.
                if (imageClass > 0)
                {
                    mProcessPipeline.setImageClassification(imageClass);
                }
            }

            mUndoRedoCacheImageStack = inState.getParcelable(STATE_KEY_UNDO_REDO_STACK);
            mStateFlags = inState.getParcelable(STATE_KEY_STATE_FLAGS);
        }
    }

    /**
     * Fast-moves to PROCESSED and copies that image over ORIGINAL, so the current result becomes
     * the base that later non-append adjustProcess calls copy from. processed is set so that the
     * save checks count the change.
     */
    public void ensureProcess()
    {
        mProcessPipeline.
                pipeline_to_state__fast(ImageState.PROCESSED).
                pipeline_copyTo(ImageState.ORIGINAL);

        mStateFlags.processed = true;
    }

    /**
     * Adjust process on original image base.
     *
     * @param adjustOperation Piece of process operation to apply.
     * @return true if successful.
     */
    public boolean adjustProcess(PipelineOperation adjustOperation)
    {
        // Defaults needsCache to true, so the result is always written to its cache index.
        return adjustProcess(adjustOperation, true);
    }

    /**
     * Adjust process on original image base.
     *
     * @param adjustOperation Piece of process operation to apply.
     * @return true if successful.
     */
    public boolean adjustProcess(PipelineOperation adjustOperation, boolean needsCache)
    {
        // Each call reapplies the operation to a base rather than to the last result, so repeated
        // calls replace each other instead of stacking. The base is the stashed image in append
        // mode and ORIGINAL otherwise. A null operation, or an invalid PROCESSED image afterwards,
        // returns false without changing the cache indexes or flags.
        boolean processSuccess = false;

        if (adjustOperation == null)
        {
            return processSuccess;
        }

        if (mModeAppend)
        {
            // When fromStash finds the tag it returns true, and the operation runs at once.
            // Otherwise a base is built and stashed below, so the next call takes this branch.
            if (mProcessPipeline.fromStash(PROCESS_STASH_TAG__ADJUST_PROCESS_BASE))
            {
                adjustOperation.apply(mProcessPipeline);
            }
            else
            {
                // PROCESSED is rebuilt from ORIGINAL only when it is invalid. A valid PROCESSED,
                // such as the result of earlier appends, is kept and becomes the stashed base.
                if (!BitmapHelper.isValid(mProcessPipeline.fetch(ImageState.PROCESSED)))
                {
                    mProcessPipeline.
                            pipeline_to_state(ImageState.ORIGINAL).
                            pipeline_copyTo(ImageState.PROCESSED).
                            pipeline_to_state__fast(ImageState.PROCESSED);
                }

                mProcessPipeline.
                        pipeline_to_state(ImageState.PROCESSED).
                        pipeline_stash_apply(PROCESS_STASH_TAG__ADJUST_PROCESS_BASE);

                adjustOperation.apply(mProcessPipeline);
            }
        }
        else
        {
            // Without append mode, PROCESSED is reset to a copy of ORIGINAL before every
            // operation.
            mProcessPipeline.
                    pipeline_to_state(ImageState.ORIGINAL).
                    pipeline_copyTo(ImageState.PROCESSED).
                    pipeline_to_state__fast(ImageState.PROCESSED);

            adjustOperation.apply(mProcessPipeline);
        }

        if (BitmapHelper.isValid(mProcessPipeline.processed()))
        {
            CacheIndex undoableCacheIndex = null;

            // An undo record is pushed only while stashed is set, which appendProcess does in
            // adjust mode. It is cleared here, so a series of adjustments after one append adds
            // exactly one record. Every other case just sets processed.
            if (mUndoRedoCacheImageStack != null && mStateFlags.stashed)
            {
                undoableCacheIndex = CacheIndex.copyOf(mCacheIndexForCurrentProcessedImage);
                mUndoRedoCacheImageStack.push(undoableCacheIndex);

                mStateFlags.stashed = false;
            }
            else
            {
                mStateFlags.processed = true;
            }

            // Merges the undo record's extras over the current extras, with the record's keys
            // winning, and stores the merged bundle on the record. Class loaders are set on both
            // bundles so parcelable values can be unparceled during putAll.
            Bundle extraCopy = getExtraData();
            if (undoableCacheIndex != null && undoableCacheIndex.getExtras() != null && extraCopy != null)
            {
                extraCopy.setClassLoader(getClass().getClassLoader());
                undoableCacheIndex.getExtras().setClassLoader(getClass().getClassLoader());
                extraCopy.putAll(undoableCacheIndex.getExtras());
                undoableCacheIndex.setExtras(extraCopy);
            }

            // The result gets an index opened at CacheIndex.buildPpmPath(mCacheDir). The previous
            // current index lives on only through the undo copy, if one was pushed above.
            mCacheIndexForCurrentProcessedImage = CacheIndex.open(CacheIndex.buildPpmPath(mCacheDir));
            // Gives the original index a bundle so the undo record's extras can be merged into it
            // just below.
            if (mCacheIndexForOriginalImage.getExtras() == null)
            {
                mCacheIndexForOriginalImage.setExtras(new Bundle());
            }

            if (undoableCacheIndex != null && undoableCacheIndex.getExtras() != null)
            {
                mCacheIndexForOriginalImage.getExtras().setClassLoader(getClass().getClassLoader());
                undoableCacheIndex.getExtras().setClassLoader(getClass().getClassLoader());
                mCacheIndexForOriginalImage.getExtras().putAll(undoableCacheIndex.getExtras());
            }

            // Writes to disk when the caller asks for it or undo mode is on, because undo and redo
            // reload states from these cache files. Face data is saved with the image only when
            // the face function is on and the pipeline has face data.
            if ((needsCache || mModeUndoAble) && mCacheIndexForCurrentProcessedImage != null)
            {
                if (mFunctionWithFace && mProcessPipeline.getFaceData() != null)
                {
                    mCacheIndexForCurrentProcessedImage.saveAll(mProcessPipeline.processed(), mProcessPipeline.getFaceData());
                }
                else
                {
                    mCacheIndexForCurrentProcessedImage.saveImage(mProcessPipeline.processed());
                }
            }

            processSuccess = true;
        }

        return processSuccess;
    }

    /**
     * Adjust process on preview image base.
     *
     * @param adjustOperation Piece of process operation to apply.
     * @return true if successful.
     */
    public boolean adjustProcessOnPreview(PipelineOperation adjustOperation)
    {
        // Defaults needsCache to true.
        return adjustProcessOnPreview(adjustOperation, true);
    }

    /**
     * Adjust process on preview image base.
     *
     * @param adjustOperation Piece of process operation to apply.
     * @param needsCache      Whether the result is written to the cache index even outside undo mode.
     * @return true if successful.
     */
    public boolean adjustProcessOnPreview(PipelineOperation adjustOperation, boolean needsCache)
    {
        // Works like non-append adjustProcess, but on the preview pair. PREVIEW_PROCESSED is reset
        // from FIT_PREVIEW on every call, so generatePreview has to fill FIT_PREVIEW first. No
        // stash or undo record is involved; only previewProcessed is set.
        boolean processSuccess = false;

        if (adjustOperation == null)
        {
            return processSuccess;
        }

        mProcessPipeline.
                pipeline_to_state(ImageState.FIT_PREVIEW).
                pipeline_copyTo(ImageState.PREVIEW_PROCESSED).
                pipeline_to_state__fast(ImageState.PREVIEW_PROCESSED);

        adjustOperation.apply(mProcessPipeline);

        if (BitmapHelper.isValid(mProcessPipeline.fetch(ImageState.PREVIEW_PROCESSED)))
        {
            processSuccess = true;
            mStateFlags.previewProcessed = true;
            // The current cache index now holds the preview-sized image, not the full-size
            // PROCESSED image.
            mCacheIndexForCurrentProcessedImage = CacheIndex.open(CacheIndex.buildPpmPath(mCacheDir));

            if ((needsCache || mModeUndoAble) && mCacheIndexForCurrentProcessedImage != null)
            {
                if (mFunctionWithFace && mProcessPipeline.getFaceData() != null)
                {
                    mCacheIndexForCurrentProcessedImage.saveAll(mProcessPipeline.fetch(ImageState.PREVIEW_PROCESSED), mProcessPipeline.getFaceData());
                }
                else
                {
                    mCacheIndexForCurrentProcessedImage.saveImage(mProcessPipeline.fetch(ImageState.PREVIEW_PROCESSED));
                }
            }
        }

        return processSuccess;
    }

    /**
     * Append a process operation on image process pipeline.
     * If record stash will copy the operated image cache to buffer called stashed image.
     * the stashed image can be applied to next adjust process operation as base.
     *
     * @param appendOperation The operation to do, you may regard it as cmd to perform when you scussed to understanding image process.
     * @return true if success.
     * @see ImageProcessProcedure#adjustProcess
     */
    public boolean appendProcess(PipelineOperation appendOperation)
    {
        // Defaults needsCache to true.
        return appendProcess(appendOperation, true);
    }

    /**
     * Append a process operation on image process pipeline.
     * If record stash will copy the operated image cache to buffer called stashed image.
     * the stashed image can be applied to next adjust process operation as base.
     *
     * @param appendOperation The operation to do, you may regard it as cmd to perform when you scussed to understanding image process.
     * @return true if success.
     * @see ImageProcessProcedure#adjustProcess
     */
    public boolean appendProcess(PipelineOperation appendOperation, boolean needsCache)
    {
        // Stacks the operation on the current result: PROCESSED is seeded from ORIGINAL only when
        // it is invalid. For example, two appended operations A then B leave PROCESSED as B
        // applied to A's output.
        boolean processSuccess = false;

        if (appendOperation == null)
        {
            return processSuccess;
        }

        if (!BitmapHelper.isValid(mProcessPipeline.fetch(ImageState.PROCESSED)))
        {
            mProcessPipeline.
                    pipeline_to_state(ImageState.ORIGINAL).
                    pipeline_copyTo(ImageState.PROCESSED).
                    pipeline_to_state__fast(ImageState.PROCESSED);
        }

        mProcessPipeline.
                pipeline_to_state(ImageState.PROCESSED);

        appendOperation.apply(mProcessPipeline);

        // In adjust mode the result is stashed as the base for later adjustProcess calls, and
        // stashed is set so the first of those pushes one undo record.
        if (mModeAdjust)
        {
            mProcessPipeline.pipeline_stash_apply(PROCESS_STASH_TAG__ADJUST_PROCESS_BASE);
            mStateFlags.stashed = true;
        }

        if (BitmapHelper.isValid(mProcessPipeline.processed()))
        {
            processSuccess = true;

            // With an undo stack, a copy of the previous current index is pushed before the field
            // is replaced, so undo returns to the image from before this append. Without a stack,
            // only the processed flag records the change.
            if (mUndoRedoCacheImageStack != null)
            {
                if (mCacheIndexForCurrentProcessedImage != null)
                {
                    mUndoRedoCacheImageStack.push(CacheIndex.copyOf(mCacheIndexForCurrentProcessedImage));
                }
            }
            else
            {
                mStateFlags.processed = true;
            }

            mCacheIndexForCurrentProcessedImage = CacheIndex.open(CacheIndex.buildPpmPath(mCacheDir));

            if ((needsCache || mModeUndoAble) && mCacheIndexForCurrentProcessedImage != null)
            {
                if (mFunctionWithFace && mProcessPipeline.getFaceData() != null)
                {
                    mCacheIndexForCurrentProcessedImage.saveAll(mProcessPipeline.processed(), mProcessPipeline.getFaceData());
                }
                else
                {
                    mCacheIndexForCurrentProcessedImage.saveImage(mProcessPipeline.processed());
                }
            }
        }

        return processSuccess;
    }

    /**
     * Same flow as appendProcess, but an invalid PROCESSED is seeded from
     * PRE_PROCESSED_INTERMEDIATE. It stashes in adjust mode without setting stashed, and it pushes
     * an undo record only when an earlier appendProcess left stashed set; in that case it clears
     * stashed.
     */
    public boolean appendProcessOnIntermediate(PipelineOperation appendOperation, boolean needsCache)
    {
        boolean processSuccess = false;

        if (appendOperation == null)
        {
            return processSuccess;
        }

        if (!BitmapHelper.isValid(mProcessPipeline.fetch(ImageState.PROCESSED)))
        {
            mProcessPipeline.
                    pipeline_to_state(ImageState.PRE_PROCESSED_INTERMEDIATE).
                    pipeline_copyTo(ImageState.PROCESSED).
                    pipeline_to_state__fast(ImageState.PROCESSED);
        }

        mProcessPipeline.
                pipeline_to_state(ImageState.PROCESSED);

        appendOperation.apply(mProcessPipeline);

        if (mModeAdjust)
        {
            mProcessPipeline.pipeline_stash_apply(PROCESS_STASH_TAG__ADJUST_PROCESS_BASE);
        }

        if (BitmapHelper.isValid(mProcessPipeline.processed()))
        {
            processSuccess = true;

            if (mUndoRedoCacheImageStack != null && mStateFlags.stashed)
            {
                CacheIndex undoableCacheIndex = CacheIndex.copyOf(mCacheIndexForCurrentProcessedImage);
                mUndoRedoCacheImageStack.push(undoableCacheIndex);
                mStateFlags.stashed = false;
            }
            else
            {
                mStateFlags.processed = true;
            }

            mCacheIndexForCurrentProcessedImage = CacheIndex.open(CacheIndex.buildPpmPath(mCacheDir));

            if ((needsCache || mModeUndoAble) && mCacheIndexForCurrentProcessedImage != null)
            {
                if (mFunctionWithFace && mProcessPipeline.getFaceData() != null)
                {
                    mCacheIndexForCurrentProcessedImage.saveAll(mProcessPipeline.processed(), mProcessPipeline.getFaceData());
                }
                else
                {
                    mCacheIndexForCurrentProcessedImage.saveImage(mProcessPipeline.processed());
                }
            }
        }

        return processSuccess;
    }

    /**
     * Append a process operation on preview image process pipeline.
     *
     * @param appendOperation The operation to do.
     * @see ImageProcessProcedure#appendProcess(ImageProcessProcedure.PipelineOperation)
     */
    public boolean appendProcessOnPreview(PipelineOperation appendOperation)
    {
        return appendProcessOnPreview(appendOperation, true);
    }

    /**
     * Append a process operation on preview image process pipeline.
     *
     * @param appendOperation The operation to do.
     * @see ImageProcessProcedure#appendProcess(ImageProcessProcedure.PipelineOperation)
     */
    public boolean appendProcessOnPreview(PipelineOperation appendOperation, boolean needsCache)
    {
        // Operations accumulate on PREVIEW_PROCESSED, which is seeded from FIT_PREVIEW only when
        // invalid. Nothing is pushed to the undo stack, and processed is left alone.
        boolean processSuccess = false;

        if (appendOperation == null)
        {
            return processSuccess;
        }

        if (!BitmapHelper.isValid(mProcessPipeline.fetch(ImageState.PREVIEW_PROCESSED)))
        {
            mProcessPipeline.
                    pipeline_to_state(ImageState.FIT_PREVIEW).
                    pipeline_copyTo(ImageState.PREVIEW_PROCESSED).
                    pipeline_to_state__fast(ImageState.PREVIEW_PROCESSED);
        }

        mProcessPipeline.
                pipeline_to_state(ImageState.PREVIEW_PROCESSED);

        appendOperation.apply(mProcessPipeline);

        if (BitmapHelper.isValid(mProcessPipeline.fetch(ImageState.PREVIEW_PROCESSED)))
        {
            processSuccess = true;
            mStateFlags.previewProcessed = true;
            mCacheIndexForCurrentProcessedImage = CacheIndex.open(CacheIndex.buildPpmPath(mCacheDir));

            if ((needsCache || mModeUndoAble) && mCacheIndexForCurrentProcessedImage != null)
            {
                if (mFunctionWithFace && mProcessPipeline.getFaceData() != null)
                {
                    mCacheIndexForCurrentProcessedImage.saveAll(mProcessPipeline.fetch(ImageState.PREVIEW_PROCESSED), mProcessPipeline.getFaceData());
                }
                else
                {
                    mCacheIndexForCurrentProcessedImage.saveImage(mProcessPipeline.fetch(ImageState.PREVIEW_PROCESSED));
                }
            }
        }

        return processSuccess;
    }

    /**
     * Sets only the flag chosen by isPreview. The processed flag feeds hasValidProcessFromOriginal
     * outside undo mode.
     */
    public void setImageProcessed(boolean processed, boolean isPreview)
    {
        if (isPreview)
        {
            mStateFlags.previewProcessed = processed;
        }
        else
        {
            mStateFlags.processed = processed;
        }
    }

    /**
     * Points the current index at the original index object and resets PREVIEW_PROCESSED from
     * FIT_PREVIEW. The full-size PROCESSED image and the undo stack stay as they were.
     */
    public void resetProcessOnPreview()
    {
        mCacheIndexForCurrentProcessedImage = mCacheIndexForOriginalImage;
        mProcessPipeline.
                pipeline_to_state(ImageState.FIT_PREVIEW).
                pipeline_copyTo(ImageState.PREVIEW_PROCESSED).
                pipeline_to_state__fast(ImageState.PREVIEW_PROCESSED);

        mStateFlags.previewProcessed = false;
    }

    /**
     * Resets PROCESSED to a copy of PRE_PROCESSED_INTERMEDIATE; cache indexes and flags are not
     * touched.
     */
    public void resetProcessOnTemp()
    {
        mProcessPipeline.
                pipeline_to_state(ImageState.PRE_PROCESSED_INTERMEDIATE).
                pipeline_copyTo(ImageState.PROCESSED).
                pipeline_to_state__fast(ImageState.PROCESSED);
    }

    public void resetProcess()
    {
        // In undo mode the original index's content is moved into a newly opened index through a
        // copy, and the stack is cleared. The current index then shares that new object.
        if (mUndoRedoCacheImageStack != null)
        {
            CacheIndex temp = CacheIndex.copyOf(mCacheIndexForOriginalImage);
            mCacheIndexForOriginalImage = CacheIndex.open(CacheIndex.buildPpmPath(mCacheDir));
            mCacheIndexForOriginalImage.moveFrom(temp);
            mUndoRedoCacheImageStack.clear();
        }

        mCacheIndexForCurrentProcessedImage = mCacheIndexForOriginalImage;
        mProcessPipeline.
                pipeline_to_state(ImageState.ORIGINAL).
                pipeline_copyTo(ImageState.PROCESSED).
                pipeline_to_state__fast(ImageState.PROCESSED);

        // After this, PROCESSED equals ORIGINAL and processed is false, so outside undo mode
        // hasValidProcessFromOriginal reports false.
        mStateFlags.processed = false;
    }

    public String getLastImageSaveFilePath()
    {
        return mStateFlags.lastSavePath;
    }

    public CacheIndex getLastProcessedImageCacheIndex()
    {
        return mCacheIndexForCurrentProcessedImage;
    }

    /**
     * Records the path and clears changedSinceSave. If nothing has been processed from the
     * original, saveNotNeeded is set, which keeps isNeedSaveImage false for the unprocessed image
     * until a start method resets it.
     */
    public void markImageSaveState(String lastSavePath)
    {
        mStateFlags.lastSavePath = lastSavePath;
        mStateFlags.changedSinceSave = false;

        if (!hasValidProcessFromOriginal() && !mStateFlags.saveNotNeeded)
        {
            mStateFlags.saveNotNeeded = true;
        }
    }

    /**
     * ORs the flags of the current index and the undo stack, with either part counting as 0 when
     * null. For example, 0x1 on the index and 0x4 on the stack gives 0x5.
     */
    public int getImageProcessedState()
    {
        return (mCacheIndexForCurrentProcessedImage != null ? mCacheIndexForCurrentProcessedImage.getFlags() : 0) |
                (mUndoRedoCacheImageStack != null ? mUndoRedoCacheImageStack.getFlags() : 0);
    }

    /**
     * Adds flags only to the current index, so a later process method that opens a new index
     * starts without them unless they are carried over.
     */
    public void appendImageProcessedState(int imageProcessedState)
    {
        if (mCacheIndexForCurrentProcessedImage != null)
        {
            mCacheIndexForCurrentProcessedImage.addFlags(imageProcessedState);
        }
    }

    /**
     * Extras live on the current cache index, so undo, redo and every new index opened by a
     * process method change what this returns.
     */
    public Bundle getExtraData()
    {
        return mCacheIndexForCurrentProcessedImage != null ? mCacheIndexForCurrentProcessedImage.getExtras() : null;
    }

    public void setExtraData(Bundle extras)
    {
        if (mCacheIndexForCurrentProcessedImage != null)
        {
            mCacheIndexForCurrentProcessedImage.setExtras(extras);
        }
    }

    /**
     * Merges into the existing bundle, with keys from extras overwriting equal keys. With no
     * existing bundle, the passed bundle itself is stored, not a copy.
     */
    public void appendExtraData(Bundle extras)
    {
        if (extras != null)
        {
            if (mCacheIndexForCurrentProcessedImage.getExtras() != null)
            {
                mCacheIndexForCurrentProcessedImage.getExtras().putAll(extras);
            }
            else
            {
                mCacheIndexForCurrentProcessedImage.setExtras(extras);
            }
        }
    }

    /**
     * True when the flag is set on the current index or anywhere the undo stack's hasFlag reports.
     */
    public boolean hasProcessedStateFromOriginal(int processedState)
    {
        return (mCacheIndexForCurrentProcessedImage != null && mCacheIndexForCurrentProcessedImage.hasFlag(processedState))
                || (mUndoRedoCacheImageStack != null && mUndoRedoCacheImageStack.hasFlag(processedState));
    }

    public boolean hasValidProcessFromPreview()
    {
        return mStateFlags.previewProcessed;
    }

    /**
     * In undo mode this is true when the stack is not empty, or isAtOriginal is true, or stashed
     * is false. Otherwise it is the processed flag, and it is always false in exhibition mode.
     */
    public boolean hasValidProcessFromOriginal()
    {
        boolean hasProcess = false;

        if (mModeUndoAble && mUndoRedoCacheImageStack != null)
        {
            hasProcess = !mUndoRedoCacheImageStack.isEmpty()
                    || mUndoRedoCacheImageStack.isAtOriginal() || !mStateFlags.stashed;
        }
        else
        {
            hasProcess = !mModeExhibition && mStateFlags.processed;
        }

        return hasProcess;
    }

    /**
     * Two cases count as unsaved. One is an unprocessed image that was started with needsSave and
     * has not been marked as saved. The other is a processed image with changedSinceSave set,
     * which accept, undo, redo and setImageChangedFromLastSave set, but the process methods do
     * not.
     */
    public boolean hasAvailableUnsavedImage()
    {
        return (mStateFlags.needsSave && !hasValidProcessFromOriginal() && !mStateFlags.saveNotNeeded)
                || (hasValidProcessFromOriginal() && mStateFlags.changedSinceSave);
    }

    public void setImageChangedFromLastSave()
    {
        mStateFlags.changedSinceSave = true;
    }

    public boolean isImageChangedFromLastSave()
    {
        return mStateFlags.changedSinceSave;
    }

    /**
     * Needs an image in the pipeline. An unprocessed image needs saving until saveNotNeeded is
     * set; a processed image needs it only when changedSinceSave is set. Unlike
     * hasAvailableUnsavedImage, needsSave is not consulted.
     */
    public boolean isNeedSaveImage()
    {
        boolean needsSaveImage = false;

        if (mProcessPipeline.hasImage())
        {
            if (!hasValidProcessFromOriginal())
            {
                needsSaveImage = !mStateFlags.saveNotNeeded;
            }
            else if (mStateFlags.changedSinceSave)
            {
                needsSaveImage = true;
            }
        }

        return needsSaveImage;
    }

    /**
     * Any exception from the pipeline is caught. An invalid result is reported to the error
     * callback with the requested state, and an empty NativeBitmap.createBitmap() is returned
     * instead of null, so callers should test validity, not null.
     */
    public NativeBitmap getOriginalImage()
    {
        try
        {
            if (mProcessPipeline != null)
            {
                NativeBitmap originalImage = mProcessPipeline.fetch(ImageState.ORIGINAL);

                if (BitmapHelper.isValid(originalImage))
                {
                    return originalImage;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (mErrorCallback != null)
        {
            mErrorCallback.onError(ImageState.ORIGINAL);
        }

        return NativeBitmap.createBitmap();
    }

    /**
     * Uses processed() rather than fetch(PROCESSED); on failure it reports PROCESSED to the error
     * callback.
     */
    public NativeBitmap getProcessedImage()
    {
        try
        {
            if (mProcessPipeline != null)
            {
                NativeBitmap processedImage = mProcessPipeline.processed();

                if (BitmapHelper.isValid(processedImage))
                {
                    return processedImage;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (mErrorCallback != null)
        {
            mErrorCallback.onError(ImageState.PROCESSED);
        }

        return NativeBitmap.createBitmap();

    }

    /**
     * On failure it reports PREVIEW_PROCESSED to the callback and returns an empty bitmap.
     */
    public NativeBitmap getPreviewProcessedImage()
    {
        try
        {
            if (mProcessPipeline != null)
            {
                NativeBitmap previewProcessedImage = mProcessPipeline.fetch(ImageState.PREVIEW_PROCESSED);

                if (BitmapHelper.isValid(previewProcessedImage))
                {
                    return previewProcessedImage;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (mErrorCallback != null)
        {
            mErrorCallback.onError(ImageState.PREVIEW_PROCESSED);
        }

        return NativeBitmap.createBitmap();
    }

    /**
     * Returns FIT_PREVIEW, the unedited preview that generatePreview produces; on failure it
     * reports FIT_PREVIEW.
     */
    public NativeBitmap getPreviewOriginalImage()
    {
        try
        {
            if (mProcessPipeline != null)
            {
                NativeBitmap previewOriginalImage = mProcessPipeline.fetch(ImageState.FIT_PREVIEW);

                if (BitmapHelper.isValid(previewOriginalImage))
                {
                    return previewOriginalImage;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (mErrorCallback != null)
        {
            mErrorCallback.onError(ImageState.FIT_PREVIEW);
        }

        return NativeBitmap.createBitmap();
    }

    /**
     * Make preview image. if preview image generated, then you can use it to fast process
     *
     * @param previewWidth  preview image width
     * @param previewHeight preview image height
     */
    public void generatePreview(int previewWidth, int previewHeight)
    {
        // Does nothing until the pipeline holds a valid original image.
        if (mProcessPipeline != null && BitmapHelper.isValid(mProcessPipeline.fetch(ImageState.ORIGINAL)))
        {
            // full transition when a valid process exists, fast transition otherwise
            if (hasValidProcessFromOriginal())
            {
                mProcessPipeline.pipeline_to_state(ImageState.ORIGINAL);
            }
            else
            {
                mProcessPipeline.pipeline_to_state__fast(ImageState.ORIGINAL);
            }

            // Scales ORIGINAL into FIT_PREVIEW at the given size, calls pipeline_updateInterPoint,
            // and resets PREVIEW_PROCESSED to a copy of FIT_PREVIEW. Any earlier preview edits are
            // discarded.
            mProcessPipeline.
                    pipeline_scaleTo(ImageState.FIT_PREVIEW, previewWidth, previewHeight).
                    pipeline_to_state__fast(ImageState.FIT_PREVIEW).
                    pipeline_updateInterPoint().
                    pipeline_copyTo(ImageState.PREVIEW_PROCESSED).
                    pipeline_to_state__fast(ImageState.PREVIEW_PROCESSED);
        }
    }

    /**
     * Ratio of original width to preview width; for example, 4000 / 1000 gives 4.0. It falls back
     * to 1 when only the original is valid and to -1 otherwise. In that fallback, getOriginalImage
     * calls the error callback when the original is invalid.
     */
    public float getScaleBetweenOriginalAndPreview()
    {
        return BitmapHelper.isValid(mProcessPipeline.fetch(ImageState.ORIGINAL))
                && BitmapHelper.isValid(mProcessPipeline.fetch(ImageState.PREVIEW_PROCESSED)) ?
                ((float) mProcessPipeline.fetch(ImageState.ORIGINAL).getWidth() / (float) mProcessPipeline.fetch(ImageState.PREVIEW_PROCESSED).getWidth()) :
                (BitmapHelper.isValid(getOriginalImage()) ? 1f : -1f);
    }

    public boolean startFromProcedure(ImageProcessProcedure startFrom)
    {
        return startFromProcedure(startFrom, true);
    }

    // Copy config from start procedure to current procedure
    public boolean startFromProcedure(ImageProcessProcedure startFrom, boolean needsCache)
    {
        // Uses a copy of the source's processed image as this pipeline's original. Face data is
        // copied only when the face function is on. The new original index takes the source's
        // current cache content.
        boolean doSuccess = false;

        if (startFrom != null && startFrom.mProcessPipeline != null && mProcessPipeline != null)
        {
            mOriginFilePath = startFrom.mOriginFilePath;

            NativeBitmap originalImage = startFrom.mProcessPipeline.processedCopy();

            if (originalImage != null)
            {
                // The full-size copy is recycled right after scaling, because only the
                // screen-fitted image is kept.
                if (isModeForceUsePreviewSizeForResultImage())
                {
                    int[] fitPreviewResultSize = BitmapHelper.fitSize(originalImage,
                            DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight());
                    NativeBitmap fitPreviewImage = originalImage.scale(fitPreviewResultSize[0], fitPreviewResultSize[1]);
                    originalImage.recycle();
                    originalImage = fitPreviewImage;
                }

                mProcessPipeline.pipeline_start(originalImage, mFunctionWithFace ? startFrom.mProcessPipeline.processedFaceDataCopy() : null).
                        pipeline_copyTo(ImageState.PROCESSED).
                        pipeline_to_state__fast(ImageState.PROCESSED);
                // The source's last save path becomes this pipeline's original file path; it is
                // null if the source was never saved or was destroyed.
                mProcessPipeline.setOriginalImageFilePath(startFrom.getLastImageSaveFilePath());
                if (mModeAdjust && mFunctionWithFace && mProcessPipeline.getFaceData() != null)
                {
                    mOriginalFaceData = mProcessPipeline.getFaceData().copy();
                }

                int imageClass = startFrom.mProcessPipeline.getImageClassification();
                // Any non-negative class is copied, while restoreInstanceState needs a value above
                // 0.
                if (mFunctionWithImageClassification && imageClass >= 0)
                {
                    mProcessPipeline.setImageClassification(imageClass);
                }

                mCacheIndexForOriginalImage = CacheIndex.open(CacheIndex.buildPpmPath(mCacheDir));
                mCacheIndexForCurrentProcessedImage = mCacheIndexForOriginalImage;
                CacheIndex sourceCacheIndex = startFrom.getLastProcessedImageCacheIndex();
                // adoptFrom is used when needsCache is true and moveFrom otherwise; either one
                // fills the new index that both cache fields share.
                if (needsCache)
                {
                    mCacheIndexForCurrentProcessedImage.adoptFrom(sourceCacheIndex);
                }
                else
                {
                    mCacheIndexForCurrentProcessedImage.moveFrom(sourceCacheIndex);
                }

                try
                {
                    // Success means the pipeline's original is valid. getOriginalImage reports to
                    // the error callback when it is not.
                    doSuccess = BitmapHelper.isValid(getOriginalImage());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return doSuccess;
    }

    public boolean startFromCacheIndex(CacheIndex startFromCacheIndex)
    {
        boolean doSuccess = false;

        if (startFromCacheIndex != null && mProcessPipeline != null)
        {
            // A non-delegated index only triggers a warning. It is then copied with copyFrom
            // rather than moved, so the caller's index keeps its content.
            if (!startFromCacheIndex.isDelegated())
            {
                Debug.warn(TAG, "## CacheIndex as start of an image process procedure is not delegated.");
            }

            NativeBitmap startImage = startFromCacheIndex.takeBitmap();
            FaceData faceData = mFunctionWithFace ? startFromCacheIndex.takeFaceData() : null;

            // A null bitmap from takeBitmap returns false, leaving the pipeline and the cache
            // fields unchanged.
            if (startImage != null)
            {
                mProcessPipeline.pipeline_start(startImage, mFunctionWithFace ? faceData : null).
                        pipeline_copyTo(ImageState.PROCESSED).
                        pipeline_to_state__fast(ImageState.PROCESSED);

                if (mModeAdjust && mFunctionWithFace && mProcessPipeline.getFaceData() != null)
                {
                    mOriginalFaceData = mProcessPipeline.getFaceData().copy();
                }

                mCacheIndexForOriginalImage = CacheIndex.open(CacheIndex.buildPpmPath(mCacheDir));
                mCacheIndexForCurrentProcessedImage = mCacheIndexForOriginalImage;
                if (startFromCacheIndex.isDelegated())
                {
                    mCacheIndexForCurrentProcessedImage.moveFrom(startFromCacheIndex);
                }
                else
                {
                    mCacheIndexForCurrentProcessedImage.copyFrom(startFromCacheIndex);
                }

                try
                {
                    doSuccess = BitmapHelper.isValid(getOriginalImage());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return doSuccess;
    }

    /**
     * Start with a original image from file.
     *
     * @param filePath             path of the image file
     * @param rotateDegree         passed to the pipeline together with the file path
     * @param changeOriginalBitmap true if the started image counts as unsaved even without further processing
     * @return true if successfully started
     * @see ImageProcessProcedure#startFromNativeBitmap
     */
    public boolean startFromFile(String filePath, int rotateDegree, boolean changeOriginalBitmap)
    {
        // A missing file returns false. If the procedure has already started, only mOriginFilePath
        // changes and true is returned, so a second file is not loaded. Otherwise the file is
        // loaded with rotateDegree and the processed image is saved synchronously to the new
        // original index.
        boolean doSuccess = false;

        if (new File(filePath).exists())
        {
            mOriginFilePath = filePath;

            if (mStateFlags.started)
            {
                doSuccess = true;
            }
            else if (mProcessPipeline != null)
            {
                mProcessPipeline.pipeline_start(filePath, rotateDegree).
                        pipeline_copyTo(ImageState.PROCESSED).
                        pipeline_to_state__fast(ImageState.PROCESSED);

                if (mModeAdjust && mFunctionWithFace && mProcessPipeline.getFaceData() != null)
                {
                    mOriginalFaceData = mProcessPipeline.getFaceData().copy();
                }

                mCacheIndexForOriginalImage = CacheIndex.open(CacheIndex.buildPpmPath(mCacheDir));
                mCacheIndexForCurrentProcessedImage = mCacheIndexForOriginalImage;

                if (mFunctionWithFace && mProcessPipeline.getFaceData() != null)
                {
                    mCacheIndexForCurrentProcessedImage.saveAll(mProcessPipeline.processed(), mProcessPipeline.getFaceData());
                }
                else
                {
                    mCacheIndexForCurrentProcessedImage.saveImage(mProcessPipeline.processed());
                }

                doSuccess = true;
                mStateFlags.started = true;
                // needsSave makes hasAvailableUnsavedImage report an unprocessed start as unsaved;
                // saveNotNeeded is cleared so isNeedSaveImage starts out true.
                mStateFlags.needsSave = changeOriginalBitmap;
                mStateFlags.saveNotNeeded = false;
            }
        }

        return doSuccess;
    }

    /**
     * Start with a original native bitmap.
     *
     * @param startImage the original image
     * @param startFaceData the face data of the start image
     * @return true if successfully started
     * @see ImageProcessProcedure#startFromFile
     */
    public boolean startFromNativeBitmap(NativeBitmap startImage, FaceData startFaceData)
    {
        boolean doSuccess = false;

        if (BitmapHelper.isValid(startImage) && mProcessPipeline != null)
        {
            // Unlike startFromFile, this does not check started, so each call restarts the
            // pipeline. The gaps between steps are logged in milliseconds.
            long startTime = System.currentTimeMillis();
            mProcessPipeline.pipeline_start(startImage, startFaceData);
            long pointA = System.currentTimeMillis();
            Debug.debug(TAG, "pipeline start: " + (pointA - startTime));
            mProcessPipeline.pipeline_copyTo(ImageState.PROCESSED);
            long pointB = System.currentTimeMillis();
            Debug.debug(TAG, "pipeline copy to: " + (pointB - pointA));
            mProcessPipeline.pipeline_to_state__fast(ImageState.PROCESSED);
            long pointC = System.currentTimeMillis();
            Debug.debug(TAG, "pipeline to state fast: " + (pointC - pointB));

            if (mModeAdjust && mFunctionWithFace && mProcessPipeline.getFaceData() != null)
            {
                mOriginalFaceData = mProcessPipeline.getFaceData().copy();
            }
            long pointD = System.currentTimeMillis();
            Debug.debug(TAG, "backup facedata: " + (pointD - pointC));

            mCacheIndexForOriginalImage = CacheIndex.open(CacheIndex.buildPpmPath(mCacheDir));
            mCacheIndexForCurrentProcessedImage = mCacheIndexForOriginalImage;
            long pointE = System.currentTimeMillis();
            Debug.debug(TAG, "init cache index: " + (pointE - pointD));

            // The cache write runs on the thread pool, so this method returns before the image is
            // on disk. The runnable uses the values taken when it is scheduled.
            final CacheIndex startCacheIndex = mCacheIndexForCurrentProcessedImage;
            final NativeBitmap startProcessedImage = mProcessPipeline.processed();
            final FaceData startProcessedFaceData = mFunctionWithFace ? mProcessPipeline.getFaceData() : null;
            // startCacheIndex is the same object as mCacheIndexForOriginalImage, so this write
            // fills the original's cache entry. Face data is saved only when it was captured
            // non-null.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (startProcessedFaceData != null) {
                        startCacheIndex.saveAll(startProcessedImage, startProcessedFaceData);
                    } else {
                        startCacheIndex.saveImage(startProcessedImage);
                    }
                }
            });

            // started is set, but needsSave keeps its previous value.
            mStateFlags.started = true;
            mStateFlags.saveNotNeeded = false;

            Debug.debug(TAG, "process cache index: " + (System.currentTimeMillis() - pointE));
            doSuccess = true;
        }

        return doSuccess;
    }

    /**
     * Accept a current image to current procedure for further process.
     * NOTE: this is not a reset to start process method
     */
    public void accept(CacheIndex acceptCache)
    {
        // Unpacks the index's bitmap, face data, extras and flags; this is the only overload that
        // passes non-zero flags.
        accept(acceptCache.takeBitmap(), acceptCache.takeFaceData(), acceptCache.getExtras(), acceptCache.getFlags());
    }

    /**
     * Accept a current image to current procedure for further process.
     * NOTE: this is not a reset to start process method
     */
    public void accept(NativeBitmap acceptBitmap)
    {
        accept(acceptBitmap, null, null, 0);
    }

    /**
     * Accept a current image to current procedure for further process.
     * NOTE: this is not a reset to start process method
     */
    public void accept(NativeBitmap acceptBitmap, FaceData faceData, Bundle extras)
    {
        accept(acceptBitmap, faceData, extras, 0);
    }

    /**
     * Replaces PROCESSED with an image produced outside the pipeline while keeping undo history.
     * An invalid bitmap changes nothing. Otherwise changedSinceSave is set, the old result is
     * pushed for undo, the new bitmap is appended, and a new current index is opened and saved.
     */
    private void accept(NativeBitmap acceptBitmap, FaceData faceData, Bundle extras, int flags)
    {
        // The merged extras are built before the current index changes, because getExtraData reads
        // whichever index is current. Current keys come first, so keys in the passed extras win.
        Bundle bundle = new Bundle();
        bundle.setClassLoader(ImageProcessProcedure.class.getClassLoader());
        if (getExtraData() != null)
        {
            getExtraData().setClassLoader(ImageProcessProcedure.class.getClassLoader());
            bundle.putAll(getExtraData());
        }
        if (extras != null)
        {
            extras.setClassLoader(ImageProcessProcedure.class.getClassLoader());
            bundle.putAll(extras);
        }

        if (BitmapHelper.isValid(acceptBitmap))
        {
            mStateFlags.changedSinceSave = true;

            // The undo record carries copies of the old processed bitmap and face data.
            // InterPoint.run is applied to them only when both exist; otherwise the record gets a
            // null InterPoint.
            if (mUndoRedoCacheImageStack != null && mCacheIndexForCurrentProcessedImage != null)
            {
                NativeBitmap processedImage = mProcessPipeline.processedCopy();
                FaceData oldProcessedFaceDate = mProcessPipeline.processedFaceDataCopy();
                InterPoint oldInterPoint = null;

                if (BitmapHelper.isValid(processedImage) && oldProcessedFaceDate != null)
                {
                    oldInterPoint = new InterPoint();
                    oldInterPoint.run(processedImage, oldProcessedFaceDate);
                }

                mUndoRedoCacheImageStack.push(CacheIndex.copyOf(mCacheIndexForCurrentProcessedImage)
                        .setBitmap(processedImage).setFaceData(oldProcessedFaceDate, oldInterPoint));
            }


            // With face data, an InterPoint is computed for the new bitmap and passed to
            // pipeline_append; without face data, only the bitmap is appended.
            if (faceData != null)
            {
                InterPoint interPoint = new InterPoint();
                interPoint.run(acceptBitmap, faceData);
                mProcessPipeline.pipeline_append(ImageState.PROCESSED, acceptBitmap, faceData, interPoint);
            }
            else
            {
                mProcessPipeline.pipeline_append(ImageState.PROCESSED, acceptBitmap);
            }

            // Preserve mode copies the old extras onto the new index with setExtrasCopy; otherwise
            // the index starts with whatever CacheIndex.open gives. appendExtraData below then
            // adds the merged bundle in both cases.
            if (mModePreserveExtraData && getExtraData() != null)
            {
                CacheIndex preservedCacheIndex = CacheIndex.open(CacheIndex.buildPpmPath(mCacheDir));
                preservedCacheIndex.setExtrasCopy(getExtraData());
                mCacheIndexForCurrentProcessedImage = preservedCacheIndex;
            }
            else
            {
                mCacheIndexForCurrentProcessedImage = CacheIndex.open(CacheIndex.buildPpmPath(mCacheDir));
            }

            if (flags != 0)
            {
                mCacheIndexForCurrentProcessedImage.addFlags(flags);
            }

            if (mCacheIndexForCurrentProcessedImage != null)
            {
                appendExtraData(bundle);

                if (mFunctionWithFace && mProcessPipeline.getFaceData() != null)
                {
                    mCacheIndexForCurrentProcessedImage.saveAll(mProcessPipeline.processed(), mProcessPipeline.getFaceData());
                }
                else
                {
                    mCacheIndexForCurrentProcessedImage.saveImage(mProcessPipeline.processed());
                }
            }
        }
    }

    /**
     * Writes only when the target file is missing or isNeedSaveImage is true; otherwise it returns
     * true without writing. A successful write calls markImageSaveState, which clears
     * changedSinceSave.
     */
    public boolean saveProcessedImage(String savePath)
    {
        boolean success = true;

        if (!new File(savePath).exists() || isNeedSaveImage())
        {
            success = mProcessPipeline.save(ImageState.PROCESSED, savePath, false);
            if (success)
            {
                markImageSaveState(savePath);
            }
        }

        return success;
    }

    /**
     * Always writes, and does not update lastSavePath or any other save flag.
     */
    public boolean saveProcessedImageForce(String savePath)
    {
        return mProcessPipeline.save(ImageState.PROCESSED, savePath, false);
    }

    /**
     * Hands a copy of the current index to the stack's undo, which returns the index to restore,
     * and the pipeline reloads from it. Only on success does the current index switch and
     * changedSinceSave get set. In adjust plus append mode, the stash is popped and stashed is set
     * so the next adjustProcess pushes a record again.
     */
    public boolean undo()
    {
        boolean success = false;

        if (mModeUndoAble && mCacheIndexForCurrentProcessedImage != null)
        {
            long currentThreadTime = SystemClock.currentThreadTimeMillis();
            CacheIndex previousProcessedCache = mUndoRedoCacheImageStack.undo(CacheIndex.copyOf(mCacheIndexForCurrentProcessedImage));
            success = mProcessPipeline.fromCache(previousProcessedCache);

            if (success)
            {
                mStateFlags.changedSinceSave = true;
                mCacheIndexForCurrentProcessedImage = previousProcessedCache;

                if (mModeAdjust && mModeAppend)
                {
                    mProcessPipeline.pipeline_stash_pop(PROCESS_STASH_TAG__ADJUST_PROCESS_BASE);
                    mStateFlags.stashed = true;
                }
            }
        }

        return success;
    }

    public boolean redo()
    {
        boolean success = false;

        // Needs both the redo and undo modes. The rest mirrors undo, using the stack's redo.
        if (mModeRedoAble && mModeUndoAble && mCacheIndexForCurrentProcessedImage != null)
        {
            long currentThreadTime = SystemClock.currentThreadTimeMillis();
            CacheIndex nextProcessedCache = mUndoRedoCacheImageStack.redo(CacheIndex.copyOf(mCacheIndexForCurrentProcessedImage));
            success = mProcessPipeline.fromCache(nextProcessedCache);

            if (success)
            {
                mStateFlags.changedSinceSave = true;
                mCacheIndexForCurrentProcessedImage = nextProcessedCache;

                if (mModeAdjust && mModeAppend)
                {
                    mProcessPipeline.pipeline_stash_pop(PROCESS_STASH_TAG__ADJUST_PROCESS_BASE);
                    mStateFlags.stashed = true;
                }
            }
        }

        return success;
    }

    /**
     * @return true if process is actually done on preview.
     * NOTE:
     * If modeProcessOnPreview, facedata and other stuffs scaled for preview can't be used in parts outside of process procedure.
     */
    public boolean isModeProcessOnPreview()
    {
        return mModeProcessPreview;
    }

    public boolean isModeAsyncInitialize()
    {
        return mModeAsyncInitialize;
    }

    public boolean isModeForceUsePreviewSizeForResultImage()
    {
        return mModeForceUsePreviewSizeForResultImage;
    }

    public boolean canUndo()
    {
        return mUndoRedoCacheImageStack != null && mUndoRedoCacheImageStack.hasUndo();
    }

    public boolean canRedo()
    {
        return mModeRedoAble && mUndoRedoCacheImageStack != null && mUndoRedoCacheImageStack.hasRedo();
    }

    /**
     * With no stack this is true; otherwise it is the inverse of isAtOriginal.
     */
    public boolean canUndoToOriginal()
    {
        return mUndoRedoCacheImageStack == null || !mUndoRedoCacheImageStack.isAtOriginal();
    }

    /**
     * Takes the final image from the pipeline's commit. The undo stack is cleared only when that
     * image is valid, and a loaded current index is cleared either way.
     */
    public NativeBitmap commitImage()
    {
        NativeBitmap finalImage = null;

        if (mProcessPipeline != null)
        {
            finalImage = mProcessPipeline.commit();
        }

        if (BitmapHelper.isValid(finalImage) && mUndoRedoCacheImageStack != null)
        {
            mUndoRedoCacheImageStack.clear();
        }

        if (mCacheIndexForCurrentProcessedImage != null && mCacheIndexForCurrentProcessedImage.isLoaded())
        {
            mCacheIndexForCurrentProcessedImage.clear();
        }

        return finalImage;
    }

    /**
     * Commits the current processed image as a cache index.
     *
     * @param needsRecycle passed to the pipeline's commitAsCache
     * @return the committed cache index carrying a copy of the extra data, or null without a pipeline
     */
    public CacheIndex commitCacheIndex(boolean needsRecycle)
    {
        CacheIndex finalCacheIndex = null;

        if (mProcessPipeline != null)
        {
            finalCacheIndex = mProcessPipeline.commitAsCache(needsRecycle);
            // Copies the current index's extras onto the committed index, so it carries them after
            // this procedure's index changes.
            finalCacheIndex.setExtrasCopy(getExtraData());
        }

        return finalCacheIndex;
    }

    public String getOriginFilePath()
    {
        return mOriginFilePath;
    }

    /**
     * Resets started, changedSinceSave, saveNotNeeded and lastSavePath, but keeps processed,
     * previewProcessed, stashed and needsSave. It drops the callback, flushes the pipeline and
     * clears the face data copy. Only a full destroy clears the undo stack and schedules cache
     * file deletion, so a partial destroy keeps the undo files.
     */
    public void destroy(boolean isEntireDestroy)
    {
        if (mStateFlags != null)
        {
            mStateFlags.started = false;
            mStateFlags.changedSinceSave = false;
            mStateFlags.saveNotNeeded = false;
            mStateFlags.lastSavePath = null;
        }

        if (mErrorCallback != null)
        {
            mErrorCallback = null;
        }

        if (mProcessPipeline != null)
        {
            mProcessPipeline.flush();
        }

        if (mOriginalFaceData != null)
        {
            mOriginalFaceData.clear();
            mOriginalFaceData = null;
        }

        if (isEntireDestroy && mUndoRedoCacheImageStack != null)
        {
            mUndoRedoCacheImageStack.clear();
        }

        if (isEntireDestroy)
        {
            discardWildCacheIfExist(mCacheDir);
        }
    }

    /**
     * Runs on the thread pool. Each subdirectory schedules its own task, and files are deleted
     * unless CacheIndex.isDelegatedPath reports them, so delegated indexes handed to other objects
     * survive. Directories themselves are kept.
     */
    private void discardWildCacheIfExist(final String cacheDir)
    {
        if (!TextUtils.isEmpty(cacheDir))
        {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    File dir = new File(cacheDir);
                    if (dir.exists() && dir.isDirectory()) {
                        File[] entries = dir.listFiles();
                        if (entries != null) {
                            for (File entry : entries) {
                                if (entry.isDirectory()) {
                                    discardWildCacheIfExist(entry.getAbsolutePath());
                                } else if (!CacheIndex.isDelegatedPath(entry.getAbsolutePath())) {
                                    entry.delete();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Operation for image processPipeline
     */
    public interface PipelineOperation
    {
        /**
         * The caller moves the pipeline to the target state (PROCESSED or PREVIEW_PROCESSED)
         * before calling apply. The result is read back from that state afterwards, so
         * implementations should leave it there.
         */
        public void apply(ImageProcessPipeline pipeline);
    }

}
