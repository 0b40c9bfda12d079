/*
 * Records one ImageStack step: a statistics mode fixed at construction, which is MODE_NULL (-1)
 * when the caller gives none, and the state position that ImageStack.pushCacheImage assigns
 * through setIndex after the push.
 */
package com.renvozo.meitupic.modularbeautify.buffing.stack;

import java.io.Serializable;

public class ImageStackModel implements Serializable {

    public static final int MODE_NULL = -1; //操作模式为空
    private int mStatisticsMode = MODE_NULL;

    private int mIndex; // 状态位的序号


    public ImageStackModel(int mode) {
        mStatisticsMode = mode;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getStatisticsMode() {
        return mStatisticsMode;
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }
}
