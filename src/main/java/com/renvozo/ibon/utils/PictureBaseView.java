package com.renvozo.ibon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renvozo.library.util.bitmap.BitmapUtils;

/**
 * 可拖动、双指缩放的图片视图: the picture is drawn through mMatrix; subclasses feed the touches
 * (mode 0 none, 1 drag, 2 zoom) and read the picture's place in the view (mBmpLeft, mBmpTop, mScale,
 * mScaledBmpWidth/Height) after updateBitmap. The picture always covers the view: it starts scaled
 * to cover it and springs back (adjustBitmap) when zoomed out or moved past an edge.
 */
public class PictureBaseView extends View {
    protected Bitmap mTargetBmp;
    protected Paint mBmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected int mode = 0;
    /** 锁定时不响应触摸也不回弹 */
    protected boolean isLock = false;
    protected Matrix mMatrix = new Matrix();
    protected Matrix mSavedMatrix = new Matrix();
    protected PointF mStartPoint = new PointF();
    protected PointF mTouchPos = new PointF();
    protected PointF mMovePos = new PointF();
    protected PointF mMidPoint = new PointF();
    protected float mOldDis = 1f;
    protected float mMinMoveDis;
    protected float mBmpLeft;
    protected float mBmpTop;
    protected float mScale = 1f;
    protected float mScaledBmpWidth;
    protected float mScaledBmpHeight;

    private boolean isFitViewCenter;
    private boolean needFit = true;
    private final float[] matrixValues = new float[9];

    public PictureBaseView(Context context) {
        this(context, null);
    }

    public PictureBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMinMoveDis = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Whether the first fit centres the picture in the view (else it starts at the top left). */
    public void setIsFitViewCenter(boolean fitViewCenter) {
        isFitViewCenter = fitViewCenter;
        needFit = true;
        invalidate();
    }

    /** Shows bitmap, fitted anew; recycleOld recycles the picture shown before. */
    public void setBitmap(Bitmap bitmap, boolean recycleOld) {
        if (recycleOld && mTargetBmp != bitmap) {
            BitmapUtils.recycle(mTargetBmp);
        }
        mTargetBmp = bitmap;
        needFit = true;
        invalidate();
    }

    /** 对齐处理: fits the picture once the view has a size, then reads its place from the matrix. */
    protected void updateBitmap() {
        if (needFit && getWidth() > 0 && getHeight() > 0) {
            float scale = getCoverScale();
            mMatrix.setScale(scale, scale);
            if (isFitViewCenter) {
                mMatrix.postTranslate((getWidth() - mTargetBmp.getWidth() * scale) / 2,
                        (getHeight() - mTargetBmp.getHeight() * scale) / 2);
            }
            needFit = false;
        }
        mMatrix.getValues(matrixValues);
        mScale = matrixValues[Matrix.MSCALE_X];
        mBmpLeft = matrixValues[Matrix.MTRANS_X];
        mBmpTop = matrixValues[Matrix.MTRANS_Y];
        mScaledBmpWidth = mTargetBmp.getWidth() * mScale;
        mScaledBmpHeight = mTargetBmp.getHeight() * mScale;
    }

    private float getCoverScale() {
        return Math.max(getWidth() / (float) mTargetBmp.getWidth(), getHeight() / (float) mTargetBmp.getHeight());
    }

    protected void drawPicture(Canvas canvas, Bitmap bitmap, Paint paint) {
        canvas.drawBitmap(bitmap, mMatrix, paint);
    }

    /** 回弹: back to covering the view when zoomed out below it or moved past an edge. */
    protected void adjustBitmap() {
        float coverScale = getCoverScale();
        if (mScale < coverScale) {
            mMatrix.postScale(coverScale / mScale, coverScale / mScale);
            updateBitmap();
        }
        float dx = 0;
        float dy = 0;
        if (mBmpLeft > 0) {
            dx = -mBmpLeft;
        } else if (mBmpLeft + mScaledBmpWidth < getWidth()) {
            dx = getWidth() - mBmpLeft - mScaledBmpWidth;
        }
        if (mBmpTop > 0) {
            dy = -mBmpTop;
        } else if (mBmpTop + mScaledBmpHeight < getHeight()) {
            dy = getHeight() - mBmpTop - mScaledBmpHeight;
        }
        if (dx != 0 || dy != 0) {
            mMatrix.postTranslate(dx, dy);
            updateBitmap();
            invalidate();
        }
    }

    /** Distance between the first two fingers. */
    protected float spacing(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    protected void midPoint(PointF point, MotionEvent event) {
        if (event.getPointerCount() < 2) {
            point.set(event.getX(), event.getY());
        } else {
            point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
        }
    }

    protected float getDistance(PointF from, PointF to) {
        return (float) Math.hypot(from.x - to.x, from.y - to.y);
    }

    /** 双指按下: the picture's top left is read again from the matrix the zoom starts from. */
    protected void doubleClickReset() {
        if (BitmapUtils.isAvailable(mTargetBmp)) {
            updateBitmap();
        }
    }

    /** Drags (mode 1) or zooms around the fingers' middle (mode 2) from the saved matrix. */
    protected void actionMove(MotionEvent event) {
        if (mode == 1) {
            mMatrix.set(mSavedMatrix);
            mMatrix.postTranslate(event.getX() - mStartPoint.x, event.getY() - mStartPoint.y);
        } else if (mode == 2) {
            float distance = spacing(event);
            if (distance > mMinMoveDis && mOldDis > 0) {
                float scale = distance / mOldDis;
                mMatrix.set(mSavedMatrix);
                mMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
            }
        }
    }
}
