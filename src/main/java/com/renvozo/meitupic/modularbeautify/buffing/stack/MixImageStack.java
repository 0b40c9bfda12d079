/*
 * Keeps one undo history across two backends: OpenGL steps go to an FboStack and native bitmap
 * steps go to an ImageStack kept in the ".OpenGL" cache subfolder. Each add raises mStatePosition
 * and appends a MixImageStackModel, so queue index mStatePosition - 1 describes the current step,
 * and each undo removes that entry. There is no redo, because undone entries are dropped.
 * mFboStack starts null, so setOpenGLStack must be called before any OpenGL method.
 */
package com.renvozo.meitupic.modularbeautify.buffing.stack;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.opengl.stack.FboStack;
import com.renvozo.library.opengl.tune.AbsBaseScrawlGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MixImageStack implements Serializable {

    public static final int MAX_STEPS = 5;
    /**
     * Static, so setMaxSteps on any instance changes the cap for every instance, while each
     * ImageStack keeps the value it was given at construction.
     */
    public static int mMaxSteps = MAX_STEPS;//栈最大的操作步骤

    private List<MixImageStackModel> mStepQueue;

    private FboStack mFboStack; // OpenGL栈
    private ImageStack mImageStack; // Native栈

    private int mStatePosition = 0;
    private int mBeginPosition = 0;

    /**
     * 直接由图片生成 Stack, 最大步骤为 mMaxSteps
     * @param oriBitmap 需要缓存的图片
     */
    public MixImageStack(NativeBitmap oriBitmap) {

        mStepQueue = new ArrayList<>();
        mImageStack = new ImageStack();
        mImageStack.initStackData(".OpenGL", mMaxSteps);

        // The original becomes position 1: lastPosition = max(1 - 5, 1) = 1, which is greater than
        // 0, so mBeginPosition becomes 1 and canUndo is false at the original.
        addNativeStep(oriBitmap);
    }

    public void setMaxSteps(int maxSteps) {
        MixImageStack.mMaxSteps = maxSteps;
    }

    public void setOpenGLStack(FboStack fboStack) {
        mFboStack = fboStack;
    }

    public void addOpenGLStep(AbsBaseScrawlGroup.ScrawlMode mode) {
        mStatePosition++;
        // With a cap of 5, reaching position 7 gives lastPosition = 2, so undo can step back at
        // most to position 2.
        int lastPosition = Math.max(mStatePosition - mMaxSteps, 1);

        //如果最早的状态超过当前的状态数量限制
        if (lastPosition > mBeginPosition) {
            mBeginPosition = lastPosition;
        }

        mFboStack.addSteps(mode);

        // Reads the FboStack's step only after addSteps, so the model holds the index of the step
        // just added.
        mStepQueue.add(new MixImageStackModel(true, mFboStack.getCurrentStep()));
    }

    public void addNativeStep(NativeBitmap bitmap) {
        mStatePosition++;

        int lastPosition = Math.max(mStatePosition - mMaxSteps, 1);

        //如果最早的状态超过当前的状态数量限制
        if (lastPosition > mBeginPosition) {
            mBeginPosition = lastPosition;
        }

        mImageStack.pushCacheImage(bitmap, null);

        // Stores the ImageStack's own position, which lags mStatePosition because OpenGL steps
        // never advance it.
        mStepQueue.add(new MixImageStackModel(false, mImageStack.getCurrentStatePosition()));
    }

    public boolean replaceNativeStep(NativeBitmap bitmap) {
        // When ImageStack cannot undo, it sits at its begin position, for example the original at
        // position 1, so that state is never overwritten here.
        if (!mImageStack.canUndo()) {
            return false;
        }

        return mImageStack.replaceCacheImage(bitmap, null);
    }

    //执行OpenGL栈的undo操作
    public void openGLUndo() {
        if (mFboStack.canUndo() && mFboStack.undo()) {
            // Drops the last queue entry whatever its kind, so the queue matches only when that
            // entry is an OpenGL step, which isLastStepOpenGL reports.
            mStepQueue.remove(mStatePosition - 1);
            mStatePosition--;
        }
    }

    public boolean nativeUndo() {
        boolean bUndo = false;
        // This undo only moves the ImageStack position and loads no pixels; getLastNativeBitmap
        // then reads the new current file.
        if (mImageStack.canUndo() && mImageStack.undo()) {
            mStepQueue.remove( mStatePosition - 1);
            mStatePosition--;
            bUndo = true;
        }
        return bUndo;
    }

    public boolean nativeUndo(NativeBitmap nativeBitmap) {
        boolean bUndo = false;
        // Loads the previous real cache into nativeBitmap. On a load failure, or when nativeBitmap
        // is null, the ImageStack keeps its position and the queue stays unchanged.
        if (mImageStack.canUndo() && mImageStack.undo(nativeBitmap, null)) {
            mStepQueue.remove( mStatePosition - 1);
            mStatePosition--;
            bUndo = true;
        }
        return bUndo;
    }

    //判断当前缓存位置能否undo
    public boolean canUndo() {
        return mStatePosition > mBeginPosition;
    }

    public boolean isCurrentStepOri() {
        return mStatePosition == 1;
    }

    public boolean isOpenGLStackOri() {
        return !mFboStack.hasProcess();
    }

    public boolean isNativeStackOri() {
        return mImageStack.getCurrentStatePosition() == 1;
    }

    public boolean isLastStepOpenGL() {

        // The size check guards the get, and an empty queue gives false.
        return !mStepQueue.isEmpty()
                && (mStatePosition <= mStepQueue.size())
                && mStepQueue.get(mStatePosition - 1).isGLStep();
    }

    public NativeBitmap getLastNativeBitmap() {
        // Reads the ImageStack's current real file, which is the latest native step even when
        // OpenGL steps follow it.
        return mImageStack.getCurrentRealCacheImage();
    }
}
