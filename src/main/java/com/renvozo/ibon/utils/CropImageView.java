/*
 * Displays a bitmap that the user can drag with one finger or pinch with two, then saves the part
 * shown inside the view as a JPEG. Touch events set the shared fields that onDraw uses: mode, the
 * saved matrix, the start point and the pinch midpoint. The move step itself runs in the base
 * class's actionMove. When no gesture is active, onDraw snaps the image back from the view edges.
 * saveImageToSdCard relies on onSizeChanged having recorded the view size. isCanUpload reports
 * whether the image is idle and unlocked, so it can be saved.
 */
package com.renvozo.ibon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvozo.library.util.bitmap.BitmapUtils;

import java.io.File;

/**
 * 图片最终裁剪
 */
public class CropImageView extends PictureBaseView {
    private final String TAG = "CropImageView";

    /**
     * File name joined to SDCardUtil.DIR_TEMP, so each save overwrites the same file.
     */
    private final String SAVE_PATH = "seven-eleven.jpg";
    private int mViewWidth;
    private int mViewHeight;
    /**
     * While true, touch input is refused; callers toggle it through setStatus.
     */
    private boolean isUploading = false;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatus(boolean isUploading) {
        this.isUploading = isUploading;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            return;
        }
        // Without a usable bitmap nothing beyond the base drawing is done.
        if (!BitmapUtils.isAvailable(mTargetBmp)) {
            return;
        }
        canvas.save();
        canvas.translate(0, 0);
        //对齐处理让配置更新 放到画也中进行
        updateBitmap();
        //针对单双点计算后开始画图
        drawPicture(canvas, mTargetBmp, mBmpPaint);

        //当图片缩放并滑动到UI边缘时回弹过来
        if (mode == 0 && !isLock) {
            // Bounce-back runs only when no finger is down (mode 0) and the view is unlocked, so
            // it never fights an active drag or pinch.
            adjustBitmap();
        }

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Kept for saveImageToSdCard, which sizes the output and clips the crop to these bounds.
        mViewHeight = h;
        mViewWidth = w;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //判断锁开启状态
        if (isLock || isUploading) {
            // Returning false leaves the event unconsumed, so nothing moves and no redraw is
            // posted.
            return false;
        }
        // Asks the fourth ancestor not to intercept, so a scrolling container does not take over
        // the gesture.
        getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN://主要起始点，双指则靠后
                // Snapshots the matrix so the drag is applied relative to where the finger first
                // touched.
                mSavedMatrix.set(mMatrix);
                mStartPoint.set(event.getX(), event.getY());
                mode = 1;// 拖动
                mTouchPos.set(mStartPoint);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:// 多点触控的第一个按下时，状态机交互变化点
                mSavedMatrix.set(mMatrix);
                // Finger distance and midpoint at the moment the second finger lands are the
                // baseline for the pinch scale.
                mOldDis = spacing(event);
                midPoint(mMidPoint, event);
                mode = 2;// 缩放
                //双点的情况下需要重置rect的top left
                doubleClickReset();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                mode = 0;// 无操作
                break;
            case MotionEvent.ACTION_MOVE:
                mMovePos.set(event.getX(), event.getY());
                // Moves shorter than mMinMoveDis are dropped unless scaling (modes 2 and 3);
                // returning early also skips postInvalidate.
                if (getDistance(mTouchPos, mMovePos) < mMinMoveDis
                        && mode != 2
                        && mode != 3) {
                    return false;
                }
                actionMove(event);
                break;
        }
        postInvalidate();
        return true;
    }

    /**
     * 将当前显示区域内的图片存储到sd卡的临时目录
     *
     * @return 保存路径
     */
    public String saveImageToSdCard() {
        // bitmapWidth holds the source rows to keep and bitmapHeight the columns. Example: a
        // 1000x800 bitmap, mScale 0.5, view 400x300, mBmpTop -100, mScaledBmpHeight 400. Then -100
        // + 400 is not above 300, so rows = 800 + (-100 / 0.5) = 600. With mBmpLeft 50 and
        // mScaledBmpWidth 500, 550 > 400, so columns = (400 - 50) / 0.5 = 700.
        float bitmapWidth = mTargetBmp.getHeight();//剪裁框高度
        float bitmapHeight = mTargetBmp.getWidth();//剪裁框宽度

        if (mBmpTop < 0) {//上移，高度
            if (mBmpTop + mScaledBmpHeight > mViewHeight) {
                bitmapWidth = mViewHeight / mScale;
            } else {
                bitmapWidth = bitmapWidth + (mBmpTop / mScale);
            }
        } else {
            if (mBmpTop + mScaledBmpHeight > mViewHeight) {
                bitmapWidth = (mViewHeight - mBmpTop) / mScale;
            }
        }

        if (mBmpLeft < 0) {//左移，宽度
            if (mBmpLeft + mScaledBmpWidth > mViewWidth) {
                bitmapHeight = mViewWidth / mScale;
            } else {
                bitmapHeight = bitmapHeight + (mBmpLeft / mScale);
            }
        } else {
            if (mBmpLeft + mScaledBmpWidth > mViewWidth) {
                bitmapHeight = (mViewWidth - mBmpLeft) / mScale;
            }
        }
        if (bitmapWidth < 0)
            bitmapWidth = 0;
        if (bitmapHeight < 0)
            bitmapHeight = 0;
        // Source offset of the first visible pixel. It is clamped to 0 when the image edge lies
        // inside the view (mBmpLeft 50 gives -100, so 0).
        float mX = -mBmpLeft / mScale;
        if (mX < 0)
            mX = 0;
        float mY = -mBmpTop / mScale;
        if (mY < 0)
            mY = 0;
        Bitmap resizeBitmap = BitmapUtils.crop(mTargetBmp, (int) mX, (int) mY,
                (int) bitmapHeight, (int) bitmapWidth);
        Bitmap.Config config = mTargetBmp.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        // The output covers the whole view in source pixels, so it keeps source resolution (400 /
        // 0.5 = 800 wide).
        float width = mViewWidth / mScale;
        float height = mViewHeight / mScale;
        Bitmap tempBitmap = Bitmap.createBitmap((int) width,//目标宽度
                (int) height,//目标高度
                config);
        // The crop is placed at the image's on-screen offset converted to source units (50 / 0.5 =
        // 100); negative offsets place it at 0.
        float newLeft = mBmpLeft;
        if (newLeft < 0)
            newLeft = 0;
        else
            newLeft = newLeft / mScale;
        float newTop = mBmpTop;
        if (newTop < 0)
            newTop = 0;
        else
            newTop = newTop / mScale;

        Canvas canvas = new Canvas(tempBitmap);

        Rect rect = new Rect(0, 0, (int) (mViewWidth / mScale), (int) (mViewHeight / mScale));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // The white fill shows wherever the image does not reach the view edges.
        canvas.drawRect(rect, paint);

        if (BitmapUtils.isAvailable(resizeBitmap)) {
            canvas.drawBitmap(resizeBitmap, newLeft, newTop, null);
            BitmapUtils.recycle(resizeBitmap);
        }

        String savePath = SDCardUtil.DIR_TEMP + "/" + SAVE_PATH;
        File tempFile = new File(SDCardUtil.DIR_TEMP);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }

        // tempBitmap is recycled right after writing, and only the path is returned.
        BitmapUtils.saveBitmap(tempBitmap, savePath, Bitmap.CompressFormat.JPEG);
        BitmapUtils.recycle(tempBitmap);
        return savePath;
    }

    /**
     * Saving is allowed only when no gesture is in progress and the view is unlocked.
     */
    public boolean isCanUpload() {
        return mode == 0 && !isLock;
    }
}
