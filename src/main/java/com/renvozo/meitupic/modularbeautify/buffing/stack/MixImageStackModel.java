/*
 * Describes one MixImageStack queue entry: whether the step belongs to OpenGL, and that step's
 * index in its own backend. The constructor puts the index in mFboIndex for OpenGL steps and in
 * mBmpIndex otherwise, leaving the other index at 0.
 */
package com.renvozo.meitupic.modularbeautify.buffing.stack;

import java.io.Serializable;

public class MixImageStackModel implements Serializable {

    private boolean mIsGLStep = true;//是否为OpenGL操作

    private int mFboIndex;

    private int mBmpIndex;

    public MixImageStackModel(boolean isIsGLImg, int index) {
        mIsGLStep = isIsGLImg;
        if (isIsGLImg) {
            mFboIndex = index;
        }
        else {
            mBmpIndex = index;
        }
    }

    public boolean isGLStep() {
        return mIsGLStep;
    }

    public void setIsGLImg(boolean mIsGLImg) {
        this.mIsGLStep = mIsGLImg;
    }

    public int getFboIndex() {
        return mFboIndex;
    }

    public void setFboIndex(int mFboIndex) {
        this.mFboIndex = mFboIndex;
    }

    public int getBmpIndex() {
        return mBmpIndex;
    }

    public void setBmpIndex(int mBmpIndex) {
        this.mBmpIndex = mBmpIndex;
    }

}
