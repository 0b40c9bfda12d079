package com.renvozo.meitupic.modularbeautify.buffing.stack;

import android.text.TextUtils;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.core.util.CacheUtil;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.uxkit.util.storage.StorageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片的缓存栈模块
 */
public class ImageStack implements Serializable{

    private static final String TAG = ImageStack.class.getName();

    /**
     * 后缀
     */
    private static final String REAL_SUFFIX = "_real.jpg"; // 包括头尾像素每一部分的缓存图后缀
    private static final String SHOW_SUFFIX = "_show.jpg"; //仅仅包含展示部分的缓存图后缀

    private int mMaxStateCount = 10; // 默认最多10步

    /**
     * mStepQueue holds exactly mStateCount entries. Positions above mStatePosition form the redo
     * branch. The position stays within 0..mStateCount only while callers check canUndo/canRedo
     * before the bitmap undo/redo.
     */
    private int mStateCount = 0; // 保存了多少状态位
    private int mStatePosition = 0; // statePosition 状态位的序号：初始是0，最小是0；当做了一次操作，就+1

    /**
     * After the first push this is at least 1, so undo never goes back past position 1.
     */
    private int mMaxBeginPosition = 0; // 最早到达的状态位序号，当当前的状态超过mMaxStateCount时会+1

    private List <ImageStackModel> mStepQueue = new ArrayList <>();

    //缓存根目录
    private String mCacheDir = null;

    /**
     * 获取缓存图片的目录.
     *
     * @return 返回缓存图片的目录
     */
    private String getCacheDir() {
        // This is the fallback when initStackData was not called. The returned path always ends
        // with "/".
        if (mCacheDir == null) {
            mCacheDir = StorageUtils.getExternalCacheDirPath(BaseApplication.getApplication());
            FileUtils.createDir(mCacheDir);
        }

        return mCacheDir + "/";
    }

    /**
     * 获得 real 部分的 当前缓存
     *
     * @return real 部分的 当前缓存
     */
    public String getRealCachePath() {
        // Files are named by position. For example, position 3 uses 3_real.jpg and 3_show.jpg in
        // the cache directory.
        return getCacheDir() + mStatePosition + REAL_SUFFIX;
    }

    /**
     * 获得 real 部分的 除当前缓存外，指定位置的缓存
     *
     * @param statePosition 状态位序号
     * @return 指定状态位的cache
     */
    public String getRealCachePath(int statePosition) {
        return getCacheDir() + statePosition + REAL_SUFFIX;
    }

    /**
     * 获得 show 部分的 当前缓存
     *
     * @return show 部分的 当前缓存
     */
    private String getShowCachePath() {
        return getCacheDir() + mStatePosition + SHOW_SUFFIX;
    }

    /**
     * 获得 show 部分的 除当前缓存外，指定位置的缓存
     *
     * @param statePosition 状态位置序号
     * @return show 部分的 指定缓存
     */
    private String getShowCachePath(int statePosition) {
        return getCacheDir() + statePosition + SHOW_SUFFIX;
    }

    /**
     * 当前位置的前一个状态（real 部分)
     *
     * @return 当前位置的前一个状态 real 部分cache
     */
    private String getPrevRealCachePath() {
        return getCacheDir() + (mStatePosition - 1) + REAL_SUFFIX;
    }

    /**
     * 当前位置的前一个状态（show 部分)
     *
     * @return 当前位置的前一个状态 show 部分cache
     */
    private String getPrevShowCachePath() {
        return getCacheDir() + (mStatePosition - 1) + SHOW_SUFFIX;
    }

    /**
     * 返回当前步骤的缓存图片(real 部分)
     *
     * @return 本地缓存图片
     */
    public NativeBitmap getCurrentRealCacheImage() {
        return CacheUtil.cache2image(getRealCachePath());
    }

    /**
     * 返回当前步骤的缓存图片(show 部分)
     *
     * @return 本地缓存图片
     */
    public NativeBitmap getCurrentShowCacheImage() {
        return CacheUtil.cache2image(getShowCachePath());
    }

    /**
     * 返回上一步骤的缓存图片(real 部分).
     *
     * @return 当前上一步骤的缓存图片
     */
    public NativeBitmap getPrevRealCacheImage() {
        return CacheUtil.cache2image(getPrevRealCachePath());
    }

    /**
     * 返回上一步骤的缓存图片(show 部分).
     *
     * @return 当前上一步骤的缓存图片
     */
    public NativeBitmap getPrevShowCacheImage() {
        return CacheUtil.cache2image(getPrevShowCachePath());
    }

    /**
     * 返回原图缓存图片(show 部分)
     *
     * @return 第一个步骤的当前本地化原图
     */
    public NativeBitmap getOrignalShowCacheImage() {
        // Position 1 holds the first pushed image, because positions start at 0 and each push adds
        // 1 before writing.
        return CacheUtil.cache2image(getCacheDir() + "1" + SHOW_SUFFIX);
    }

    /**
     * 返回原图缓存图片(real 部分)
     *
     * @return 第一个步骤的当前本地化原图
     */
    public NativeBitmap getOrignalRealCacheImage() {
        return CacheUtil.cache2image(getCacheDir() + "1" + REAL_SUFFIX);
    }

    /**
     * 初始化stack的缓存目录, 最大步骤为10.
     *
     * @param cacheDir 缓存子目录名，为空时使用 "temp"
     */
    public void initStackData(String cacheDir) {
        initStackData(cacheDir, 10);
    }

    public void initStackData(String cacheDir, int maxStep) {
        // This limit is only applied on the next push. States already stored are not trimmed here.
        mMaxStateCount = maxStep;
        // A null or empty name falls back to the "temp" subdirectory.
        cacheDir = TextUtils.isEmpty(cacheDir) ? "temp" : cacheDir;
        mCacheDir = StorageUtils.getExternalCacheDirPath(BaseApplication.getApplication()) + File.separator + cacheDir;
        FileUtils.createDir(mCacheDir);
    }


    /**
     * 缓存图片到新的状态位.
     *
     * @param bmp 需要缓存的图片(real 部分)
     * @param showBmp 需要缓存的图片(show 部分)
     * @return 是否缓存成功,缓存成功便返回true
     */
    public boolean pushCacheImage(NativeBitmap bmp, NativeBitmap showBmp) {
        return pushCacheImage(bmp, showBmp, new ImageStackModel(ImageStackModel.MODE_NULL));
    }
    /**
     * 缓存图片到新的状态位.
     *
     * @param bmp 需要缓存的图片(real 部分)
     * @param showBmp 需要缓存的图片(show 部分)
     * @param stackModel 需要缓存的栈数据
     * @return 是否缓存成功,缓存成功便返回true
     */
    public boolean pushCacheImage(NativeBitmap bmp, NativeBitmap showBmp, ImageStackModel stackModel) {

        boolean isOk = false;

        // If both bitmaps are null, nothing changes and false is returned.
        if (bmp != null || showBmp != null) {
            // Pushing after an undo discards the redo branch. Queue entries above the position are
            // dropped so the count matches the position again.
            while (mStateCount > mStatePosition) {
                mStepQueue.remove(mStateCount - 1);
                mStateCount--;
            }

            mStateCount++;
            mStatePosition++;

            //对象入栈 传入当前的位置序号
            stackModel.setIndex(mStatePosition);
            mStepQueue.add(stackModel);

            // This is the oldest position still undoable. With limit 10, the 12th push gives count
            // 12 and lastPosition 2, so undo stops at 2, ten steps back. The first push sets it to
            // 1.
            int lastPosition = Math.max(mStateCount - mMaxStateCount, 1);

            //如果最早的状态超过当前的状态数量限制
            if (lastPosition > mMaxBeginPosition) {
                // Only the files of the previous begin position are handed to FileUtils.deleteFile, and then the
                // begin advances.
                FileUtils.deleteFile(getRealCachePath(mMaxBeginPosition));
                FileUtils.deleteFile(getShowCachePath(mMaxBeginPosition));
                mMaxBeginPosition = lastPosition;
            }
            //开始缓存
            boolean realDone = true;
            boolean showDone = true;

            // The position is already advanced here, so a failed write returns false but keeps the
            // new position. A null bitmap leaves that part's file for this position as it was.
            if (bmp != null) {
                realDone = CacheUtil.image2cache(bmp, getRealCachePath());
            }

            if (showBmp != null) {
                showDone = CacheUtil.image2cache(showBmp, getShowCachePath());
            }

            if (realDone && showDone) {
                isOk = true;
            }
        }

        return isOk;
    }

    /**
     * 图片替换更新当前的缓存栈
     *
     * @param bmp 需要缓存的图片
     * @param showBmp 需要缓存的图片
     * @return 是否更新成功
     */
    public boolean replaceCacheImage(NativeBitmap bmp, NativeBitmap showBmp) {
        boolean isOk = false;
        if (bmp != null || showBmp != null) {
            // This overwrites the current position's files without moving the position. Any redo
            // branch is dropped first, as in a push.
            while (mStateCount > mStatePosition) {
                mStepQueue.remove(mStateCount - 1);
                mStateCount--;
            }

            //开始缓存
            boolean realDone = true;
            boolean showDone = true;

            if (bmp != null) {
                realDone = CacheUtil.image2cache(bmp, getRealCachePath());
            }

            if (showBmp != null) {
                showDone = CacheUtil.image2cache(showBmp, getShowCachePath());
            }

            if (realDone && showDone) {
                isOk = true;
            }
        }

        return isOk;
    }

    /**
     * 判断当前缓存栈状态是否能撤销（undo）
     *
     * @return 是否可以undo（true 表示可以undo）
     */
    public boolean canUndo() {
        // The begin check keeps undo inside the kept window. The > 0 check covers an empty stack,
        // where both values are 0.
        return mStatePosition > mMaxBeginPosition && mStatePosition > 0;
    }

    /**
     * 判断当前缓存栈状态是否能重做（redo）
     *
     * @return (true 表示可以redo)
     */
    public boolean canRedo() {
        return mStatePosition < mStateCount;
    }

    /**
     * 缓存栈撤销（undo）
     *
     * @return 是否成功
     */
    public boolean undo() {
        // Only the position moves here; no cached file is read.
        boolean isOk = false;
        if (canUndo()) { //可以撤销
            mStatePosition--;
            isOk = true;
        }
        return isOk;
    }

    /**
     * 缓存栈撤销（undo）
     *
     * @param realBmp 载入缓存的图片(real 部分)，为空时不载入
     * @param showBmp 载入缓存的图片(show 部分)，为空时不载入
     * @return 是否成功
     */
    public boolean undo(NativeBitmap realBmp, NativeBitmap showBmp) {
        boolean isOk = false;
        // Unlike undo(), this does not check canUndo(), so callers must check it first. The
        // position moves before reading so that the current-path getters point at the target
        // state.
        if (realBmp != null || showBmp != null) {
            mStatePosition--;

            boolean realDone = true;
            boolean showDone = true;

            if (realBmp != null) {
                realDone = CacheUtil.cache2image(getRealCachePath(), realBmp);
            }
            if (showBmp != null) {
                showDone = CacheUtil.cache2image(getShowCachePath(), showBmp);
            }

            if (realDone && showDone) {
                isOk = true;
            } else {
                mStatePosition++; //失败回退
            }
        }

        return isOk;
    }

    /**
     * 缓存栈重做（redo）
     *
     * @param realBmp 载入缓存的图片(real 部分)，为空时不载入
     * @param showBmp 载入缓存的图片(show 部分)，为空时不载入
     * @return 是否成功
     */
    public boolean redo(NativeBitmap realBmp, NativeBitmap showBmp) {
        boolean isOk = false;
        // This does not check canRedo(), so callers must check it first. It uses the same
        // move-then-read order and rollback as the bitmap undo.
        if (realBmp != null || showBmp != null) {
            mStatePosition++;

            boolean realDone = true;
            boolean showDone = true;

            if (realBmp != null) {
                realDone = CacheUtil.cache2image(getRealCachePath(), realBmp);
            }
            if (showBmp != null) {
                showDone = CacheUtil.cache2image(getShowCachePath(), showBmp);
            }

            if (realDone && showDone) {
                isOk = true;
            } else {
                mStatePosition--; //失败回退
            }
        }

        return isOk;
    }

    public int getCurrentStatePosition() {
        return mStatePosition;
    }
}
