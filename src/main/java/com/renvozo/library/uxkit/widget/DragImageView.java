/*
 * Draws a fit-centered background image and layers a list of bitmap stickers over the area it
 * occupies, letting the user move, rotate and scale the topmost one by touch. Stickers are
 * DragImageEntity objects in dragImageEntities; the last element is the selected one, which touch
 * edits, onDraw outlines and the corner controls sit on. setDragImage or addDragImage hand a
 * sticker to updateDragImageInitMatrix, which picks its scale, center and angle; updateMatrix and
 * updateBorder then rebuild the matrix and the corner arrays that drawing and hit tests read.
 * srcImageRect, set by updateDrawImageRect, must exist before any sticker is laid out; until then
 * stickers are only stored. Control hit rectangles are refreshed inside onDraw, so control taps
 * match the last drawn frame.
 */
package com.renvozo.library.uxkit.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.codingUtil.EssenceConstants;
import com.renvozo.library.uxkit.util.codingUtil.EssenceDigest;
import com.renvozo.library.uxkit.util.codingUtil.EssenceEvaluable;
import com.renvozo.library.uxkit.util.codingUtil.EssenceField;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 可拖拽图片 View
 */
@EssenceEvaluable(key = "content")
public class DragImageView extends ImageView {

    private static final String TAG = DragImageView.class.getSimpleName();

    //-- 设置图片默认参数
    /**
     * 显示角度与 0/90/180/270 相差小于该值时，吸附到对应角度
     */
    private float ANGLE_SLOP = 3f;

    private static final float CONTROL_OFFSET_SCALE = 0f;

    /**
     * Multiplied by the content width (or height for portrait bitmaps) and divided by the bitmap
     * size in updateDragImageInitMatrix, so a sticker's displayed width ranges from a tenth to
     * twice the content width; e.g. 1000 px of content and a 500 px bitmap give scale limits 0.2
     * and 4.
     */
    private static final float SCALE_MIN = 0.1f;

    private static final float SCALE_MAX = 2.f;

    /**
     * 图片初次显示，宽相对容器的比例
     */
    private static final float SCALE_NORMAL_WIDTH = 0.5f;
    /**
     * Used only when a landscape or square sticker gets a fresh scale: its displayed width becomes
     * content width times this value, e.g. 1000 × 0.5 = 500 px; portrait stickers use mHeightScale
     * with the content height instead.
     */
    private float mWidthScale = SCALE_NORMAL_WIDTH;
    /**
     * 图片初次显示，高相对容器的比例
     */
    private static final float SCALE_NORMAL_HEIGHT = 0.4f;
    private float mHeightScale = SCALE_NORMAL_HEIGHT;

    /**
     * 相对偏移随机范围
     */
    private int maxOffset = 30;

    public float getWidthScale() {
        return mWidthScale;
    }

    public void setWidthScale(float mWidthScale) {
        this.mWidthScale = mWidthScale;
    }

    public float getHeightScale() {
        return mHeightScale;
    }

    public void setHeightScale(float mHeightScale) {
        this.mHeightScale = mHeightScale;
    }

    /**
     * 图片初次显示所在控件相对位置的比例
     */
    private float mInitialCenterOffsetX = 0.5f;
    private float mInitialCenterOffsetY = 0.5f;

    /**
     * Fractions of srcImageRect's width and height that place only the very first sticker when no
     * location info applies; e.g. (0.25, 0.5) on a rect at left 100 and 800 wide puts its center x
     * at 300, after which dealOutOfBounds may still clamp it.
     */
    public void setInitialCenterOffset(float xOffset, float yOffset){
        this.mInitialCenterOffsetX = xOffset;
        this.mInitialCenterOffsetY = yOffset;
    }

    /**
     * 是否为复制模式，默认为false，即更新原有UI，只有复制模式是新增的
     */
    protected boolean mIsCopy = false;

    /**
     * Makes the next setDragImage append a new sticker instead of replacing the last one;
     * setDragImage clears the flag again when it appends after an existing sticker and copies that
     * sticker's angle, scale and source corners.
     */
    public void setIsCopy(boolean isCopy) {
        this.mIsCopy = isCopy;
    }

    /**
     * Together with a bitmap from setBottomRightImage, decides whether the rotate-zoom handle is
     * drawn; setNonInteractive clears it.
     */
    private boolean mNeedBottomRightControlImage = true;

    private Context mContext;

    private boolean mNeedLeftBottomControlImage;

    /**
     * Set by setNeedHorizontalFlipControlImage; it gates both drawing the top-left control and, in
     * singleTaps, reacting to taps on it.
     */
    public boolean mNeedTopLeftControlImage;

    /**
     * Created lazily in onDraw and set on the canvas so sticker bitmaps are drawn with
     * anti-aliasing and bitmap filtering.
     */
    private PaintFlagsDrawFilter drawFilter;

    //-- 监听器
    public BottomLeftImageTouchListener mBottomLeftListener;

    public BottomRightImageTouchListener mBottomRightListener;

    public TopLeftImageTouchListener mTopLeftListener;

    public TopRightImageTouchListener mTopRightListener;

    //-- 总控制变量
    private boolean mCanChangeMatrix = true;

    private boolean mShowFrameHint = true;

    /**
     * Gates the dashed outlines of the selected sticker's edit borders drawn in onDraw.
     */
    private boolean mShowEditableFrameHint = true;

    public boolean mNeedTopRightControlImage;

    /**
     * When false, onTouchEvent returns false at once, so no transform, tap or listener callback
     * happens.
     */
    private boolean mTouchInteractive = true;

    public DragImageView(Context context) {
        super(context);
        init(context);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void onSaveInstance(Bundle outState) {
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Called from every constructor. The view starts in the software layer type, which
     * onTouchEvent switches to hardware only for the span of a touch gesture. FIT_CENTER is set
     * through super because this class's setScaleType ignores calls, and updateDrawImageRect
     * computes the background's display rectangle assuming FIT_CENTER.
     */
    @SuppressLint("NewApi") private void init(Context context) {
        this.mContext = context;
        //-- 设置硬件加速的层类型为软件类型
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        if (getScaleType() != ScaleType.FIT_CENTER) {
            super.setScaleType(ScaleType.FIT_CENTER);
        }
    }

    /**
     * Switches the view to display only: touch is ignored, the control flags and both frame hints
     * are turned off, and the view is pinned in selected mode so taps can no longer deselect.
     */
    public void setNonInteractive() {
        mTouchInteractive = false;
        setNeedHorizontalFlipControlImage(false);
        setNeedZoomRotateControlImage(false);
        setNeedTopRightControlImage(false);
        setNeedLeftBottomControlImage(false);
        setShowFrameHint(false);
        setShowEditableFrameHint(false);
        setIsAlwaysInSelectedMode(true);
    }

    /**
     * With mCanChangeMatrix false, onTouchEvent still hit-tests, feeds the gesture detector and
     * reports long-press release, but it neither moves, rotates nor scales a sticker nor calls
     * invalidate.
     */
    public void setNonChangeMatrix() {
        mCanChangeMatrix = false;
    }

    public void setCanChangeMatrix() {
        mCanChangeMatrix = true;
    }

    public void setNeedHorizontalFlipControlImage(boolean show) {
        mNeedTopLeftControlImage = show;
    }

    public void setNeedTopRightControlImage(boolean show) {
        mNeedTopRightControlImage = show;
    }

    /**
     * @param show 是否显示缩放旋转控制按钮
     */
    public void setNeedZoomRotateControlImage(boolean show) {
        mNeedBottomRightControlImage = show;
    }

    public void setNeedLeftBottomControlImage(boolean show) {
        mNeedLeftBottomControlImage = show;
    }

    public void setShowFrameHint(boolean visible) {
        mShowFrameHint = visible;
    }

    /**
     * When true, onTouchEvent returns true even for touches outside every sticker, so the view
     * keeps receiving the rest of the gesture; when false, a down outside all stickers is declined
     * unless always-selected mode is on.
     */
    public void setConsumeTouchEventOutsideDragImage(boolean consumeTouchEventOutsideDragImage) {
        this.mConsumeTouchEventOutsideDragImage = consumeTouchEventOutsideDragImage;
    }

    /**
     * Invalidates only when the value changes; selected mode decides whether the top sticker shows
     * its frame and controls and whether touch transforms it.
     */
    public void setSelectedMode(boolean isSelectedMode) {
        if (this.isSelectedMode != isSelectedMode) {
            this.isSelectedMode = isSelectedMode;
            invalidate();
        }
    }

    public boolean isSelectedMode = true;

    public boolean isAlwaysInSelectedMode = false;

    /**
     * Turning it on forces selection and redraws; turning it off leaves the current selection as
     * it is. While it is on, singleTaps and control taps do not deselect and onTouchEvent treats
     * every down as inside the view.
     */
    public void setIsAlwaysInSelectedMode(boolean isAlwaysInSelectedMode) {
        this.isAlwaysInSelectedMode = isAlwaysInSelectedMode;
        if (isAlwaysInSelectedMode) {
            isSelectedMode = true;
            invalidate();
        }
    }

    /**
     * 设置 topright 控制图片资源
     */
    public void setTopRightImage(Bitmap topRightImage) {
        // Null or recycled bitmaps are ignored. Each of the four control setters overwrites
        // paddingSize with the larger side of its bitmap, so the control set last decides the
        // minimum frame size in updateBorder and the edge margin used for placement.
        if (topRightImage != null && !topRightImage.isRecycled()) {
            mTopRightControlImage = topRightImage;
            paddingSize = Math.max(topRightImage.getWidth(), topRightImage.getHeight());
        }
    }

    public void setLeftBottomImage(Bitmap image) {
        if (image != null && !image.isRecycled()) {
            mLeftBottomControlImage = image;
            paddingSize = Math.max(image.getWidth(), image.getHeight());
        }
    }

    public void setBottomRightImage(Bitmap image) {
        if (image != null && !image.isRecycled()) {
            mBottomRightControlImage = image;
            paddingSize = Math.max(image.getWidth(), image.getHeight());
        }
    }

    public void setTopLeftImage(Bitmap image) {
        if (image != null && !image.isRecycled()) {
            mTopLeftControlImage = image;
            paddingSize = Math.max(image.getWidth(), image.getHeight());
        }
    }

    /**
     * Holds the selection state from before the latest single tap, so singleTaps reacts to control
     * taps only when a sticker was already selected; onDown clears it when it raises a lower
     * sticker.
     */
    public boolean lastSelectedMode;

    /**
     * Down position used by ACTION_MOVE to ignore single-finger moves within the touch slop.
     */
    float startX, startY;

    private static final int DEFAULT_BORDER_COLOR = 0x4FFFFFFF;
    private static final int DEFAULT_BORDER_HV_COLOR = 0x4F25B5FF;

    private int mBorderColor = DEFAULT_BORDER_COLOR;
    private int mBorderHvColor = DEFAULT_BORDER_HV_COLOR;

    /**
     * Also enlarges the frame in updateBorder: the frame's total width and height exceed the
     * sticker's by this many pixels, half on each side.
     */
    private float mBorderStrokeWidth = 4f;

    private Bitmap mTopLeftControlImage;
    private Bitmap mTopRightControlImage;
    private Bitmap mBottomRightControlImage;
    private Bitmap mLeftBottomControlImage;

    /**
     * Hit rectangles of the four controls, in view pixels; each is created and moved only when its
     * control is drawn, so before the first draw they are null and the matching hit test returns
     * false.
     */
    private Rect mTopLeftControlRect;
    private Rect mTopRightControlRect;
    private Rect mBottomRightControlRect;
    private Rect mLeftBottomControlRect;

    private boolean mConsumeTouchEventOutsideDragImage = true;

    /**
     * Minimum side length, in pixels, of a sticker's selection frame, and also a placement margin:
     * stickers placed at an edge or at random keep half of it between their edge and srcImageRect.
     */
    private int paddingSize = 50;

    /**
     * Baselines of the current two-finger or rotate-zoom gesture: finger distance and
     * computeDegree angle from the previous event. They are set on a down in the rotate-zoom
     * handle or on ACTION_POINTER_DOWN, and scale and rotate advance them after each move.
     */
    private float mLastDist;
    private float mLastDegree;

    /**
     * Placement recorded against a reference container of width referenceWidth. With isCompare,
     * updateDragImageInitMatrix rescales centerPoint and imageWidth by srcImageRect.width() /
     * referenceWidth; without it, position selects a nine-point placement.
     */
    public static class DragImageLocationInfo {
        /**
         * 参考容器的宽
         */
        public float referenceWidth;
        /**
         * 绘制位置偏转角度
         */
        public float degree;
        /**
         * 绘制位置中心点坐标（参考容器坐标系）
         */
        public PointF centerPoint;
        /**
         * 参考容器中图片的宽
         */
        public float imageWidth;
        /**
         * 图片位于目标控件的位置（9点法位置）
         */
        public NinePatchPosition position;
    }

    /**
     * Selects one of nine anchor spots inside srcImageRect for getBorderPlacedCenterPoint.
     */
    public enum NinePatchPosition{
        LEFT_EDGE(0),
        LEFT_TOP_CORNER(1),
        TOP_EDGE(2),
        RIGHT_TOP_CORNER(3),
        RIGHT_EDGE(4),
        RIGHT_BOTTOM_CORNER(5),
        BOTTOM_EDGE(6),
        LEFT_BOTTOM_CORNER(7),
        CENTER(8);
        final int positionInt;
        NinePatchPosition(int anInt) {
            this.positionInt = anInt;
        }
    }
    /**
     * @param isAbsolute      true-新增贴纸，false-非复制模式下更新最后一个贴纸
     * @param dragImage       要绘制的控件
     * @param dragImageLocationInfo 绘制图片参数携带的显示位置参考参数
     * @param borders         边框
     * @param isCompare       是否按显示位置参考参数放置
     */
    public void setDragImage(boolean isAbsolute, Bitmap dragImage, DragImageLocationInfo dragImageLocationInfo, RectF[] borders,
                             boolean isCompare) {
        setDragImage(isAbsolute, dragImage, dragImageLocationInfo, borders, isCompare, true);
    }

    /**
     * @param isAbsolute      true-新增贴纸，false-非复制模式下更新最后一个贴纸
     * @param dragImage       要绘制的控件
     * @param dragImageLocationInfo 绘制图片参数携带的显示位置参考参数
     * @param borders         边框
     * @param isCompare       是否按显示位置参考参数放置
     * @param shouldInvalidate 是否重绘
     */
    public void setDragImage(boolean isAbsolute, Bitmap dragImage, DragImageLocationInfo dragImageLocationInfo, RectF[] borders, boolean isCompare, boolean shouldInvalidate) {
        // Null or recycled bitmaps are ignored. A new sticker is appended when isAbsolute is set,
        // copy mode is on or the list is empty; otherwise the last sticker gets the new bitmap and
        // keeps its position. Every accepted call selects, and sets the edit borders even to null,
        // but keeps the old location info when the new one is null.
        if (dragImage != null && !dragImage.isRecycled()) {
            DragImageEntity entity = null;
            if (isAbsolute || mIsCopy || dragImageEntities.size() <= 0) {
                if (dragImageEntities.size() < 1) {
                    //-- 保存第一张图片信息
                    entity = new DragImageEntity();
                    dragImageEntities.add(entity);
                } else {
                    //-- 沿用上一张图片的角度和缩放
                    entity = new DragImageEntity();
                    // A sticker appended after an existing one takes over its angle, scale and a
                    // clone of its source corners; without isCompare, updateDragImageInitMatrix
                    // turns these into the same displayed size for the new bitmap, e.g. a previous
                    // 400 px bitmap at 0.5 and a new 800 px bitmap give 0.25, both 200 px wide.
                    entity.mDragImageDegree =
                        dragImageEntities.get(dragImageEntities.size() - 1).mDragImageDegree;
                    entity.mDragImageScale =
                        dragImageEntities.get(dragImageEntities.size() - 1).mDragImageScale;
                    if (dragImageEntities.get(dragImageEntities.size() - 1).mDragImageSrcPoint
                        != null) {
                        entity.mDragImageSrcPoint =
                            dragImageEntities.get(dragImageEntities.size() - 1)
                                .mDragImageSrcPoint.clone();
                    }
                    mIsCopy = false;
                    dragImageEntities.add(entity);
                }
            } else {
                //-- 更新原有 entity
                entity = dragImageEntities.get(dragImageEntities.size() - 1);
            }
            isSelectedMode = true;

            entity.mDragImage = dragImage;
            entity.editBorders = borders;
            if (dragImageLocationInfo != null) {
                entity.dragImageLocationInfo = dragImageLocationInfo;
            }
            //-- 更新 matrix
            if (srcImageRect != null) {
                // Before srcImageRect exists the sticker is only stored; updateDrawImageRect lays
                // out every stored sticker once the background rectangle is known.
                updateDragImageInitMatrix(entity, isCompare);
                if (shouldInvalidate) {
                    postInvalidate();
                }
            }
        }
    }

    /**
     * @param dragImage 动态添加绘制的图片
     * @param dragImageLocationInfo 绘制图片参数，携带的显示位置参考参数
     */
    public void addDragImage(boolean isAbsolute, Bitmap dragImage,
                             DragImageLocationInfo dragImageLocationInfo, boolean isCompare) {
        // Unlike setDragImage, a new sticker here starts from default angle and scale, copy mode
        // is not consulted, edit borders are left untouched and selection is set only when a
        // sticker is appended.
        if (dragImage != null && !dragImage.isRecycled()) {
            DragImageEntity entity = null;
            int size = dragImageEntities.size();
            if (isAbsolute || size <= 0) {
                entity = new DragImageEntity();
                dragImageEntities.add(entity);
                isSelectedMode = true;
            } else {
                //-- 更新原有 entity
                entity = dragImageEntities.get(size - 1);
            }

            entity.mDragImage = dragImage;
            if (dragImageLocationInfo != null) {
                entity.dragImageLocationInfo = dragImageLocationInfo;
            }
            //-- 更新 matrix
            if (srcImageRect != null) {
                updateDragImageInitMatrix(entity, isCompare);
                postInvalidate();
            }
        }
    }

    /**
     * Recomputes one sticker's scale limits, scale, center and angle, rebuilds its source corners
     * and edit-border points, then calls updateMatrix. The scale comes from location info with
     * isCompare, else from mWidthScale or mHeightScale when there are no source corners, else from
     * the previous displayed size. The center comes from location info, the previous mapped
     * center, a nine-point position, the initial offset or a random spot, in that order of
     * preference. Needs srcImageRect.
     */
    private void updateDragImageInitMatrix(DragImageEntity entity, boolean isCompare) {
        // One paint serves all stickers and control bitmaps; it is created on the first layout.
        if (mDragImagePaint == null) {
            mDragImagePaint = new Paint();
            mDragImagePaint.setAntiAlias(true);
            mDragImagePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            mDragImagePaint.setFilterBitmap(true);
        }
        //-- 初始化变换矩阵
        if (entity.mDragImageMatrix == null) {
            entity.mDragImageMatrix = new Matrix();
        }
        if (entity.mDragImageCenterPoint == null) {
            entity.mDragImageCenterPoint = new PointF();
        }

        // Reference-based scale keeps the width fraction the sticker had in the reference
        // container; e.g. imageWidth 360 in a 720 reference, a 1080 px wide srcImageRect and a 540
        // px bitmap give 360 × 1080 / 720 / 540 = 1.0, then clamped. In this branch the limits are
        // width-based even for portrait bitmaps.
        if (isCompare && entity.dragImageLocationInfo != null && entity.dragImageLocationInfo.imageWidth > 0
            && entity.dragImageLocationInfo.referenceWidth > 0 && srcImageRect !=null) {
            int sw = getWidth() - getPaddingLeft() - getPaddingRight();
            entity.mScaleMax = sw * SCALE_MAX / (float) entity.mDragImage.getWidth();
            entity.mScaleMin = sw * SCALE_MIN / (float) entity.mDragImage.getWidth();

            entity.mDragImageScale = entity.dragImageLocationInfo.imageWidth * srcImageRect.width() / entity.dragImageLocationInfo.referenceWidth / (float) entity.mDragImage.getWidth();
            if (entity.mDragImageScale > entity.mScaleMax) {
                entity.mDragImageScale = entity.mScaleMax;
            } else if (entity.mDragImageScale < entity.mScaleMin) {
                entity.mDragImageScale = entity.mScaleMin;
            }
        } else if (entity.mDragImage.getWidth() >= entity.mDragImage.getHeight()) {
            // Landscape or square bitmaps: both the limits and the fresh scale come from the
            // content width.
            int sw = getWidth() - getPaddingLeft() - getPaddingRight();

            entity.mScaleMax = sw * SCALE_MAX / (float) entity.mDragImage.getWidth();
            entity.mScaleMin = sw * SCALE_MIN / (float) entity.mDragImage.getWidth();
            // A fresh scale is taken when isCompare is set or the sticker has no source corners
            // yet; a sticker laid out before, or one copied from its predecessor, keeps its
            // displayed width instead.
            if (isCompare || entity.mDragImageSrcPoint==null) {
                float scaleW = sw * mWidthScale;
                entity.mDragImageScale = scaleW / (float) entity.mDragImage.getWidth();

                if (entity.mDragImage.getHeight() * entity.mDragImageScale > scaleW) {
                    entity.mDragImageScale = scaleW / (float) entity.mDragImage.getHeight();
                }
            } else {
                // Index 4 of the source corners is the width of the bitmap they were built from,
                // so old width × old scale / new width keeps the on-screen width; when the same
                // bitmap is laid out again the scale is unchanged.
                entity.mDragImageScale = entity.mDragImageSrcPoint[4] * entity.mDragImageScale
                    / (float) entity.mDragImage.getWidth();

                if (entity.mDragImageScale > entity.mScaleMax) {
                    entity.mDragImageScale = entity.mScaleMax;
                } else if (entity.mDragImageScale < entity.mScaleMin) {
                    entity.mDragImageScale = entity.mScaleMin;
                }
            }
        } else {
            // Portrait bitmaps mirror the branch above with the content height, mHeightScale and
            // index 5, the source height; e.g. 1000 px of content height and 0.4 give a sticker
            // 400 px tall.
            int sh = getHeight() - getPaddingTop() - getPaddingBottom();

            entity.mScaleMax = sh * SCALE_MAX / (float) entity.mDragImage.getHeight();
            entity.mScaleMin = sh * SCALE_MIN / (float) entity.mDragImage.getHeight();
            if (isCompare || entity.mDragImageSrcPoint==null) {
                float scaleH = sh * mHeightScale;
                entity.mDragImageScale = scaleH / (float) entity.mDragImage.getHeight();

                if (entity.mDragImage.getWidth() * entity.mDragImageScale > scaleH) {
                    entity.mDragImageScale = scaleH / (float) entity.mDragImage.getWidth();
                }
            } else {
                entity.mDragImageScale = entity.mDragImageSrcPoint[5] * entity.mDragImageScale
                    / (float) entity.mDragImage.getHeight();

                if (entity.mDragImageScale > entity.mScaleMax) {
                    entity.mDragImageScale = entity.mScaleMax;
                } else if (entity.mDragImageScale < entity.mScaleMin) {
                    entity.mDragImageScale = entity.mScaleMin;
                }
            }
        }

        // Reference-based center: both coordinates scale by srcImageRect width over reference
        // width, so a 720 reference, a rect 1080 wide and a center of (100, 200) give left + 150
        // and top + 300; a coordinate of 0 or less lands on the rect's left or top edge.
        if (isCompare && entity.dragImageLocationInfo != null && entity.dragImageLocationInfo.centerPoint != null && entity.dragImageLocationInfo.referenceWidth > 0) {
            float s = srcImageRect.width() / entity.dragImageLocationInfo.referenceWidth;
            entity.mDragImageCenterPoint.x = entity.dragImageLocationInfo.centerPoint.x > 0 ?
                    srcImageRect.left + entity.dragImageLocationInfo.centerPoint.x * s : srcImageRect.left;
            entity.mDragImageCenterPoint.y = entity.dragImageLocationInfo.centerPoint.y > 0 ?
                    srcImageRect.top + entity.dragImageLocationInfo.centerPoint.y * s : srcImageRect.top;

            //-- 不和上一个坐标冲突
            int size = dragImageEntities.size();
            // When the sticker below has the very same reference center, this one is shifted by
            // Random.nextInt(maxOffset), 0 to 29 px per axis with the default 30, so both stay
            // visible; only the other paths here clamp through dealOutOfBounds.
            if (size > 1) {
                DragImageLocationInfo previousLocationInfo =
                    dragImageEntities.get(size - 2).dragImageLocationInfo;
                if (previousLocationInfo != null && previousLocationInfo.centerPoint != null
                    && entity.dragImageLocationInfo.centerPoint.equals(previousLocationInfo.centerPoint.x,
                    previousLocationInfo.centerPoint.y)) {
                    //-- 坐标相同 随机偏移
                    Random random = new Random();
                    int random_offset_x = random.nextInt(maxOffset);
                    int random_offset_y = random.nextInt(maxOffset);
                    entity.mDragImageCenterPoint.x += random_offset_x;
                    entity.mDragImageCenterPoint.y += random_offset_y;
                } else {
                    dealOutOfBounds(entity);
                }
            }else{
                dealOutOfBounds(entity);
            }
        } else if (entity.mDragImageDstPoint != null) {
            // A sticker laid out before keeps its center in view pixels, read from its mapped
            // center at index 8 and 9, then clamped to the possibly changed rectangle;
            // updateDrawImageRect relies on this after a resize.
            entity.mDragImageCenterPoint.x = entity.mDragImageDstPoint[8];
            entity.mDragImageCenterPoint.y = entity.mDragImageDstPoint[9];

            dealOutOfBounds(entity);
        } else {
            float w = entity.mDragImageScale * (float) entity.mDragImage.getWidth();
            float h = entity.mDragImageScale * (float) entity.mDragImage.getHeight();
            // A nine-point position is used only when the scaled sticker fits inside srcImageRect
            // on both axes; otherwise the first sticker goes to the initial center offset and
            // later ones to a random spot.
            if (entity.dragImageLocationInfo != null && entity.dragImageLocationInfo.position != null &&
                    w < srcImageRect.width() && h < srcImageRect.height()) {
                setBorderPlacedCenterPoint(entity, entity.dragImageLocationInfo.position);
            } else {

                if (dragImageEntities.size() == 1) {
                    entity.mDragImageCenterPoint.x =
                        srcImageRect.left + srcImageRect.width() * mInitialCenterOffsetX;
                    entity.mDragImageCenterPoint.y =
                        srcImageRect.top + srcImageRect.height()  * mInitialCenterOffsetY;
                    dealOutOfBounds(entity);
                } else {
                    setRandomCenterPoint(entity);
                }
            }
        }

        // The angle from location info applies only with isCompare; otherwise the sticker keeps
        // its own angle, inherited from its predecessor or the default 0.
        if (isCompare && entity.dragImageLocationInfo!=null) {
            entity.mDragImageDegree = entity.dragImageLocationInfo.degree;
        }

        //-- 初始化变换的顶点
        entity.mDragImageSrcPoint = new float[] {
                0, 0,
                entity.mDragImage.getWidth(), 0,
                entity.mDragImage.getWidth(), entity.mDragImage.getHeight(),
                0, entity.mDragImage.getHeight(),
                (float)entity.mDragImage.getWidth() / 2.0f, (float)entity.mDragImage.getHeight() / 2.0f
        };

        // Source corners are in bitmap pixels in the order top-left, top-right, bottom-right,
        // bottom-left, then the center; the destination and frame arrays are cloned here only to
        // get the right length, since updateMatrix overwrites them.
        entity.mDragImageDstPoint = entity.mDragImageSrcPoint.clone();

        //-- 初始化边框顶点
        entity.mBorderDstPoint = entity.mDragImageSrcPoint.clone();
        //-- 更新可编辑图片边框
        if (entity.editBorders != null) {
            // Edit borders are rectangles in bitmap pixels, mapped with the sticker matrix in
            // updateBorder; the source and destination lists are cleared and filled together so
            // their sizes stay equal, which updateBorder checks before mapping.
            entity.mEditBorderSrcPoint.clear();
            entity.mEditBorderDstPoint.clear();
            for (RectF rf : entity.editBorders) {
                float[] pts = new float[] {
                        rf.left, rf.top, rf.right, rf.top, rf.right, rf.bottom, rf.left, rf.bottom,
                        rf.width() / 2.0f, rf.height() / 2.0f
                };
                entity.mEditBorderSrcPoint.add(pts);
                entity.mEditBorderDstPoint.add(pts.clone());
            }
        }

        updateMatrix(entity);
    }

    /**
     * Returns the center relative to srcImageRect's top-left, not in view coordinates. On an axis
     * touching an edge, the center sits half of (sticker size + paddingSize) from that edge; e.g.
     * a 1000 × 800 rect, a 200 × 100 sticker and padding 50 put RIGHT_BOTTOM_CORNER at (875, 725).
     * Returns (0, 0) while srcImageRect is null.
     */
    public PointF getBorderPlacedCenterPoint(DragImageEntity entity, NinePatchPosition position){

        float w = entity.mDragImageScale * (float) entity.mDragImage.getWidth();
        float h = entity.mDragImageScale * (float) entity.mDragImage.getHeight();

        float x = 0, y = 0;
        if (srcImageRect != null) {
            x = srcImageRect.width() / 2f;
            y = srcImageRect.height() / 2f;
            switch (position) {
                case LEFT_TOP_CORNER:
                    x = (w + paddingSize) / 2;
                    y = (h + paddingSize) / 2;
                    break;
                case TOP_EDGE:
                    x = srcImageRect.width() / 2f;
                    y = (h + paddingSize) / 2;
                    break;
                case RIGHT_TOP_CORNER:
                    x = srcImageRect.width() - (w + paddingSize) / 2;
                    y = (h + paddingSize) / 2;
                    break;
                case RIGHT_EDGE:
                    x = srcImageRect.width() - (w + paddingSize) / 2;
                    y = srcImageRect.height() / 2f;
                    break;
                case RIGHT_BOTTOM_CORNER:
                    x = srcImageRect.width() - (w + paddingSize) / 2;
                    y = srcImageRect.height() - (h + paddingSize) / 2;
                    break;
                case BOTTOM_EDGE:
                    x = srcImageRect.width() / 2f;
                    y = srcImageRect.height() - (h + paddingSize) / 2;
                    break;
                case LEFT_BOTTOM_CORNER:
                    x = (w + paddingSize) / 2;
                    y = srcImageRect.height() - (h + paddingSize) / 2;
                    break;
                case LEFT_EDGE:
                    x = (w + paddingSize) / 2;
                    y = srcImageRect.height() / 2f;
                    break;
                case CENTER:
                default:
                    x = srcImageRect.width() / 2f;
                    y = srcImageRect.height() / 2f;
                    break;
            }
        }
        return new PointF(x,y);
    }
    /**
     * Compares with the placement the sticker below would get for its own position and current
     * size; on an exact match this one is shifted by 0 to maxOffset − 1 px per axis. The result is
     * offset by the rect's left and top and then clamped by dealOutOfBounds.
     */
    public void setBorderPlacedCenterPoint(DragImageEntity entity, NinePatchPosition position){

        PointF pointF = getBorderPlacedCenterPoint(entity, position);

        //-- 不和上一个坐标冲突
        int size = dragImageEntities.size();
        if (size > 1) {
            DragImageLocationInfo previousLocationInfo =
                dragImageEntities.get(size - 2).dragImageLocationInfo;
            if (previousLocationInfo != null && previousLocationInfo.position != null) {
                PointF previousPointF = getBorderPlacedCenterPoint(dragImageEntities.get(size - 2), previousLocationInfo.position);
                if (pointF.equals(previousPointF.x, previousPointF.y)) {
                    //-- 坐标相同 随机偏移
                    Random random = new Random();
                    int ranx = random.nextInt(maxOffset);
                    int rany = random.nextInt(maxOffset);
                    pointF.x += ranx;
                    pointF.y += rany;
                }
            }
        }
        if (entity.mDragImageCenterPoint != null && srcImageRect != null) {
            entity.mDragImageCenterPoint.x = srcImageRect.left + pointF.x;
            entity.mDragImageCenterPoint.y = srcImageRect.top + pointF.y;
        }
        dealOutOfBounds(entity);
    }

    /**
     * Picks a uniform spot in srcImageRect, then, on each axis where the rect is larger than the
     * sticker, clamps it so half a padding stays free; e.g. width 1000, sticker 200 and padding 50
     * limit x to 125 through 875.
     */
    private void setRandomCenterPoint(DragImageEntity entity) {

        float w = entity.mDragImageScale * (float) entity.mDragImage.getWidth();
        float h = entity.mDragImageScale * (float) entity.mDragImage.getHeight();

        float x = 0, y = 0;
        if (entity.mDragImageCenterPoint != null && srcImageRect != null) {

            x = (float)(Math.random() * srcImageRect.width());
            y = (float)(Math.random() * srcImageRect.height());

            if (srcImageRect.width() > w) {
                x = Math.min(Math.max(x, (w + paddingSize) / 2), srcImageRect.width() - (w + paddingSize) / 2);
            }
            if (srcImageRect.height() > h) {
                y = Math.min(Math.max(y, (h + paddingSize) / 2), srcImageRect.height() - (h + paddingSize) / 2);
            }

            entity.mDragImageCenterPoint.x = x + srcImageRect.left;
            entity.mDragImageCenterPoint.y = y + srcImageRect.top;
            dealOutOfBounds(entity);
        }
    }

    /**
     * Clamps only the center point, not the sticker's edges, into srcImageRect shrunk by the gaps
     * from setMovingRegion; with the default gaps of 0 a sticker may hang half outside and is then
     * clipped by onDraw. Needs srcImageRect and the center point to be set.
     */
    public void dealOutOfBounds(DragImageEntity entity) {
        //处理中心点越界
        if (entity.mDragImageCenterPoint.x < srcImageRect.left + mLeft) {
            entity.mDragImageCenterPoint.x = srcImageRect.left + mLeft;
        } else if (entity.mDragImageCenterPoint.x > srcImageRect.right - mRight) {
            entity.mDragImageCenterPoint.x = srcImageRect.right - mRight;
        }

        if (entity.mDragImageCenterPoint.y < srcImageRect.top + mTop) {
            entity.mDragImageCenterPoint.y = srcImageRect.top + mTop;
        } else if (entity.mDragImageCenterPoint.y > srcImageRect.bottom - mBottom) {
            entity.mDragImageCenterPoint.y = srcImageRect.bottom - mBottom;
        }
    }

    /**
     * Ignored so the scale type stays FIT_CENTER as set in init, which the math in
     * updateDrawImageRect depends on.
     */
    @Override public void setScaleType(ScaleType scaleType) {
        //不能修改 scaleType
    }

    /**
     * Each of these recomputes srcImageRect and lays out every sticker again, since the
     * background's display area depends on both the drawable and the view size.
     */
    @Override public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateDrawImageRect();
    }

    @Override public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateDrawImageRect();
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDrawImageRect();
    }

    /**
     * 底图在控件中的显示区域
     */
    public RectF srcImageRect;

    /**
     * Reproduces FIT_CENTER: the image fills the content width when it is relatively wider, else
     * the content height, and is centered on the other axis. Returns early, leaving srcImageRect
     * as it was, while the view or drawable has no size, as happens before layout. Without a
     * drawable the whole content area is used.
     */
    public void updateDrawImageRect() {
        Drawable d = getDrawable();
        int dw = getWidth() - getPaddingLeft() - getPaddingRight();
        int dh = getHeight() - getPaddingTop() - getPaddingBottom();
        int iw = d != null ? d.getIntrinsicWidth() : dw;
        int ih = d != null ? d.getIntrinsicHeight() : dh;

        if (dh <= 0 || dw <= 0 || iw <= 0 || ih <= 0)
            return;

        if (srcImageRect == null) {
            srcImageRect = new RectF();
        }

        // Comparing iw·dh with ih·dw compares aspect ratios without division; e.g. 1000 × 1000 of
        // content and a 2000 × 1000 image give a band 500 px tall from y 250 to 750, plus the top
        // padding.
        if (iw * dh > ih * dw) {
            float rh = (dw * 1.f / iw) * ih;
            srcImageRect.set(getPaddingLeft(), (dh - rh) / 2.f + getPaddingTop(),
                dw + getPaddingLeft(), (dh + rh) / 2.f + getPaddingTop());
        } else {
            float rw = (dh * 1.f / ih) * iw;
            srcImageRect.set((dw - rw) / 2.f + getPaddingLeft(), getPaddingTop(),
                (dw + rw) / 2.f + getPaddingLeft(), dh + getPaddingTop());
        }

        // Laying out again keeps each sticker's center in view pixels and its on-screen size, then
        // clamps the center into the new rectangle.
        for (DragImageEntity entity : dragImageEntities) {
            updateDragImageInitMatrix(entity, false);
        }
    }

    /**
     * The clip confines stickers, frames and controls to the background area; it follows
     * super.onDraw, so the background itself is unaffected. Each sticker is drawn with its matrix,
     * which holds only translation and scale, inside a canvas rotated by its show angle about its
     * center.
     */
    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(drawFilter==null) drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (srcImageRect != null) {
            //-- 开启抗锯齿与位图过滤
            canvas.setDrawFilter(
                drawFilter);
            //-- 裁剪区域，对底图不起作用
            canvas.clipRect(srcImageRect.left, srcImageRect.top, srcImageRect.right,
                srcImageRect.bottom);

            int index = 0;
            int count = dragImageEntities.size();
            for (DragImageEntity entity : dragImageEntities) {
                index++;

                int sc = canvas.save();

                canvas.rotate(entity.mDragImageShowDegree, entity.mDragImageDstPoint[8],
                    entity.mDragImageDstPoint[9]);
                //-- 绘制前景
                canvas.drawBitmap(entity.mDragImage, entity.mDragImageMatrix, mDragImagePaint);

                //-- 绘制边界矩形边框
                if (isSelectedMode && index == count && mShowFrameHint && mVisible) {
                    // Only the last, selected sticker gets a frame; drawBorder uses the unrotated
                    // frame corners, so it must run before the canvas is restored.
                    drawBorder(entity, canvas);
                }

                canvas.restoreToCount(sc);

                // Edit-border outlines and controls use points that already include the rotation,
                // so they are drawn after the canvas is restored; they are hidden while a finger
                // is down.
                if (isSelectedMode && index == count && !hasActionTouch) {
                    if (mShowEditableFrameHint) {
                        for (float[] pts2 : entity.mEditBorderDstPoint) {
                            mBorderBaselinePath.reset();
                            mBorderBaselinePath.moveTo(pts2[0], pts2[1]);
                            mBorderBaselinePath.lineTo(pts2[2], pts2[3]);
                            mBorderBaselinePath.lineTo(pts2[4], pts2[5]);
                            mBorderBaselinePath.lineTo(pts2[6], pts2[7]);
                            mBorderBaselinePath.lineTo(pts2[0], pts2[1]);
                            canvas.drawPath(mBorderBaselinePath, mEditBorderPaint);
                        }
                    }

                    //-- 绘制水平翻转控制器
                    drawHorizontalFlipControlImage(entity, canvas);

                    //-- 绘制右上角控制器
                    drawTopRightControlImage(entity, canvas);

                    //-- 绘制缩放旋转控制器
                    drawZoomRotateControlImage(entity, canvas);

                    //-- 绘制复制控制器
                    drawCopyControlImage(entity, canvas);
                }
            }
        }
    }

    /**
     * Set by onLongPress and cleared at the following up or cancel, which then reports
     * onLongPressReleased once.
     */
    private boolean hasTriggeredLongPress;

    /**
     * Handles transforms here, then passes each event to the gesture detector, which handles taps,
     * selection changes and long presses. Because the detector runs last, the down handling here
     * still sees the previous top sticker before onDown may raise another one. Returns false while
     * touch is off or no sticker exists, so the view then takes no part in the gesture.
     */
    @SuppressLint("NewApi") @Override public boolean onTouchEvent(MotionEvent event) {
        //总控制是否可拖拽变换
        boolean isEventInView = true;
        if (!mTouchInteractive) {
            return false;
        }

        if (dragImageEntities.size() <= 0) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();
        // With two or more fingers the tracked point is the midpoint of the first two, so a pinch
        // also drags the sticker by the midpoint's movement.
        if (event.getPointerCount() >= 2) {
            x = (event.getX(0) + event.getX(1)) / 2;
            y = (event.getY(0) + event.getY(1)) / 2;
        }

        if (mCanChangeMatrix) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    //在新点击一下时刻看是否是当前激活文字是否被点到，如果点到则移动激活文字
                    setLayerType(LAYER_TYPE_HARDWARE, null);

                    // Suppresses the controls and edit outlines in onDraw until the finger lifts.
                    hasActionTouch = true;
                    // Without always-selected mode, a down that misses every sticker (controls are
                    // not counted here) is marked outside, which matters only when outside touches
                    // are not consumed.
                    if (!isAlwaysInSelectedMode && isInDragViewRect(false, x, y) == -1) {
                        isEventInView = false;
                    }

                    // A down on the rotate-zoom handle starts one-finger rotate-zoom: the
                    // baselines are the distance and angle from this finger to the sticker center,
                    // so later moves turn and scale around that center instead of dragging.
                    if (isSelectedMode && isInRotateZoomRect(x, y)) {
                        isRotateZoomMode = true;

                        //-- 控制效果
                        if (mListener != null) {
                            mListener.onControlClick();
                        }

                        DragImageEntity entity =
                            dragImageEntities.get(dragImageEntities.size() - 1);
                        mLastDist =
                            spacing(new PointF(event.getX(0), event.getY(0)), new PointF(((entity.mDragImageDstPoint[8])), (entity.mDragImageDstPoint[9])));
                        mLastDegree = computeDegree(new PointF(event.getX(), event.getY()), new PointF(((entity.mDragImageDstPoint[8])), (entity.mDragImageDstPoint[9])));
                    }

                    if (isSelectedMode) {
                        if (mListener != null) {
                            DragImageEntity entity =
                                dragImageEntities.get(dragImageEntities.size() - 1);
                            mListener.onBorderTouchDown(entity.mBorderDstPoint);
                        }
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    // While the view is hidden, moves are swallowed before any transform, gesture
                    // detection or redraw.
                    if (getVisibility() == GONE || getVisibility() == INVISIBLE) {
                        return true;
                    }
                    // Single-finger moves within the touch slop of the down point are not applied,
                    // but the tracked point still advances further down, so the first real drag
                    // starts from the last event instead of jumping by the slop.
                    if (event.getPointerCount() == 1 && Math.abs(event.getX()
                        - startX) <= ViewConfiguration.get(mContext).getScaledTouchSlop()
                        && Math.abs(event.getY()
                        - startY) <= ViewConfiguration.get(mContext).getScaledTouchSlop()) {
                        break;
                    }
                    // Only the last sticker is transformed. Translation uses the change of the
                    // tracked point since the previous event; rotate and scale act only with two
                    // fingers or in rotate-zoom mode, and updateMatrix then refreshes the points
                    // passed to onBorderMoved.
                    if (isSelectedMode) {
                        DragImageEntity entity =
                            dragImageEntities.get(dragImageEntities.size() - 1);

                        //-- 完全透明时不做变换
                        if (getAlpha() != 0.0f) {
                            //moving or <ZoomRotate+moving>
                            if (!isRotateZoomMode) {
                                //move
                                translate(entity, x, y);
                            }
                            //rotation
                            rotate(entity, event);
                            //zoom
                            scale(entity, event);
                            updateMatrix(entity);

                            if (mListener != null) {
                                mListener.onBorderMoved(entity.mBorderDstPoint);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Ends the gesture: back to the software layer, rotate-zoom mode off, and
                    // controls shown again at the next draw.
                    setLayerType(LAYER_TYPE_SOFTWARE, null);
                    isRotateZoomMode = false;
                    hasActionTouch = false;

                    if (hasTriggeredLongPress) {
                        hasTriggeredLongPress = false;
                        if (mListener != null) {
                            mListener.onLongPressReleased();
                        }
                    }

                    if (isSelectedMode) {
                        if (mListener != null) {
                            DragImageEntity entity =
                                dragImageEntities.get(dragImageEntities.size() - 1);
                            mListener.onBorderReleased(entity.mBorderDstPoint);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // When one of two fingers lifts, the tracked point moves to the finger that
                    // stays, so the next single-finger move translates from that finger instead of
                    // from the old midpoint; if index 0 lifts, pointer 1 remains, otherwise
                    // pointer 0 remains.
                    if (event.getPointerCount() == 2) {
                        if (event.getActionIndex() == 0) {
                            x = event.getX(1);
                            y = event.getY(1);
                        } else {
                            x = event.getX();
                            y = event.getY();
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger cancels one-finger rotate-zoom and sets the pinch baselines
                    // from the two fingers, which scale and rotate compare against on later moves.
                    isRotateZoomMode = false;

                    if (isSelectedMode && event.getPointerCount() == 2) {
                        //-- 两指操作， 缩放或者旋转
                        //缩放
                        mLastDist =
                            spacing(new PointF(event.getX(0), event.getY(0)), new PointF(event.getX(1), event.getY(1)));
                        //旋转
                        mLastDegree = computeDegree(new PointF(event.getX(0), event.getY(0)), new PointF(event.getX(1), event.getY(1)));
                    }
                    break;
            }
        } else {
            // With transforms disabled, only the hit test for the return value and the long-press
            // release remain; mLastTouchPoint is not updated and no redraw is requested.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (!isAlwaysInSelectedMode && isInDragViewRect(false, x, y) == -1) {
                        isEventInView = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (hasTriggeredLongPress) {
                        hasTriggeredLongPress = false;
                        if (mListener != null) {
                            mListener.onLongPressReleased();
                        }
                    }
                    break;
            }
        }

        mGestureDetector.onTouchEvent(event);
        //-- invalidate 触发条件
        if (mCanChangeMatrix) {
            // The tracked point is stored after each handled event, so translate always works with
            // per-event deltas.
            mLastTouchPoint.x = x;
            mLastTouchPoint.y = y;

            invalidate();
        }

        // For moves and ups isEventInView stays true; on the down, returning false stops the rest
        // of that gesture from reaching this view.
        return mConsumeTouchEventOutsideDragImage || isEventInView;
    }

    /**
     * Removes the top sticker and returns its former index; the list must not be empty.
     */
    public int deleteImage() {
        int position = dragImageEntities.size() - 1;
        dragImageEntities.remove(position);

        return position;
    }

    //-- 将点中的图片移到最上层
    public void updateImage(MotionEvent event) {
        // Moves the sticker under the event to the end of the list, so it is drawn last and
        // becomes the selected one; when lastSelectedMode is set, the hit test also counts the top
        // sticker's controls. The event is expected to hit a sticker, as singleTaps ensures before
        // calling.
        int viewRectIndex =
            isInDragViewRect(lastSelectedMode, event.getX(), event.getY());
        //-- 删除之前图片信息

        DragImageEntity entity = dragImageEntities.remove(viewRectIndex);
        updateBorder(entity);
        dragImageEntities.add(entity);
    }

    /**
     * Checks in this order: flip control, top-right control, copy control, then the stickers;
     * controls react only if a sticker was already selected before this tap. Selection is set
     * first and cleared again by the branches that deselect, unless always-selected mode is on.
     */
    public void singleTaps(MotionEvent event) {
        int position;
        lastSelectedMode = isSelectedMode;
        isSelectedMode = true;

        if (lastSelectedMode && mNeedTopLeftControlImage && isInTopLeftRect(event.getX(), event.getY())) {
            //-- 水平翻转控制器
            if (mTopLeftListener != null) {
                mTopLeftListener.onClick();
                //控制效果
                if (mListener != null) {
                    mListener.onControlClick();
                }
            }
        } else if (lastSelectedMode
            && (mTopRightControlImage != null || mNeedTopRightControlImage) && isInTopRightRect(event.getX(), event.getY())) {
            // With a top-right bitmap, the tap deselects (unless always selected) and calls the
            // top-right listener when stickers exist; with only the flag set, it calls the
            // listener and reports onControlClick.
            if (mTopRightControlImage != null) {
                //-- 右上角控制器
                List<DragImageEntity> entityList = getDragImageEntities();
                if (entityList != null && entityList.size() > 0) {
                    if (!isAlwaysInSelectedMode) {
                        isSelectedMode = false;
                    }
                    if (mTopRightListener != null) {
                        mTopRightListener.onClick();
                    }
                } else {
                    if (mListener != null) {
                        mListener.onControlClick();
                    }
                }
            } else {
                if (mTopRightListener != null) {
                    mTopRightListener.onClick();
                    //控制效果
                    if (mListener != null) {
                        mListener.onControlClick();
                    }
                }
            }
        } else if (lastSelectedMode && (mLeftBottomControlImage != null
            || mNeedLeftBottomControlImage) && isInCopyRect(event.getX(), event.getY())) {
            if (mLeftBottomControlImage != null) {
                List<DragImageEntity> entityList = getDragImageEntities();
                if (entityList != null && entityList.size() > 0) {
                    if (!isAlwaysInSelectedMode) {
                        isSelectedMode = false;
                    }
                    //--  '复制' 子素材
                    if (mBottomLeftListener != null) {
                        mBottomLeftListener.onClick();
                    }
                }
            }
        } else if ((position = isInDragViewRect(lastSelectedMode, event.getX(), event.getY())) < 0) {
            if (mListener != null) {
                mListener.onEntityTapped(position);
            }
            if (isAlwaysInSelectedMode) {
                return;
            }
            isSelectedMode = false;
        } else {
            // A tap on the already selected top sticker reports which edit border was hit, or -1;
            // a tap on another sticker, or any tap while nothing was selected, raises the hit
            // sticker to the top.
            if (lastSelectedMode && position == dragImageEntities.size() - 1) {
                if (mListener != null) {
                    mListener.onEditBorderTapped(
                        isInEditBorderRect(event.getX(), event.getY()));
                }
            } else {
                //-- 重新选中图片
                updateImage(event);
            }
        }
    }

    /**
     * Shrinks the delta per axis so the mapped center at index 8 and 9 ends inside srcImageRect
     * less the moving gaps; e.g. rect left 0, no gap, center x 10 and dX −30 give −10, leaving x
     * at 0. Only the center point moves; updateMatrix must follow for the change to show.
     */
    public void translateByDelta(DragImageEntity entity, float dX, float dY) {
        if (entity.mDragImageCenterPoint != null && srcImageRect != null) {
            //处理越界
            float delta_x = dX;
            float delta_y = dY;
            if (entity.mDragImageDstPoint[8] + delta_x < srcImageRect.left + mLeft) {
                delta_x = srcImageRect.left - entity.mDragImageDstPoint[8] + mLeft;
            } else if (entity.mDragImageDstPoint[8] + delta_x
                > srcImageRect.right - mRight) {
                delta_x = srcImageRect.right - entity.mDragImageDstPoint[8] - mRight;
            }
            if (entity.mDragImageDstPoint[9] + delta_y < srcImageRect.top + mTop) {
                delta_y = srcImageRect.top - entity.mDragImageDstPoint[9] + mTop;
            } else if (entity.mDragImageDstPoint[9] + delta_y
                > srcImageRect.bottom - mBottom) {
                delta_y = srcImageRect.bottom - entity.mDragImageDstPoint[9] - mBottom;
            }
            if (delta_x != 0 || delta_y != 0) {
                entity.mDragImageCenterPoint.x += delta_x;
                entity.mDragImageCenterPoint.y += delta_y;
            }
        }
    }

    private void translate(DragImageEntity entity, float x, float y) {
        float delta_x = (x - mLastTouchPoint.x) * 1.0f;
        float delta_y = (y - mLastTouchPoint.y) * 1.0f;
        translateByDelta(entity, delta_x, delta_y);
    }

    /**
     * Java's remainder keeps the sign, so the stored angle stays strictly between −360 and 360;
     * updateDragImageShowDegree maps it into 0 to 360 for drawing.
     */
    public void rotateByDelta(DragImageEntity entity, float degreeDelta) {
        entity.mDragImageDegree = (entity.mDragImageDegree + degreeDelta) % 360;
    }

    private void rotate(DragImageEntity entity, MotionEvent event) {
        float degree;

        if (event.getPointerCount() >= 2) {
            PointF point0 = new PointF(event.getX(0), event.getY(0));
            PointF point1 = new PointF(event.getX(1), event.getY(1));
            degree = computeDegree(point0, point1);
        } else if (isRotateZoomMode) {
            PointF point0 = new PointF(event.getX(), event.getY());
            PointF point1 =
                new PointF(entity.mDragImageDstPoint[8], entity.mDragImageDstPoint[9]);
            degree = computeDegree(point0, point1);
        }  else {
            return;
        }

        // A computeDegree result of exactly 0, as for coincident points or p1 straight left of p2,
        // skips the update. A jump over the seam is unwrapped: from 85 to −268 as the line passes
        // straight up, the raw change −353 becomes 7.
        if (degree != 0) {
            float degreeDelta;
            if (Math.abs(degree - mLastDegree) > 180) {
                degreeDelta =
                    degree >= mLastDegree ? degree - mLastDegree - 360 : degree + 360
                        - mLastDegree;
            } else {
                degreeDelta = degree - mLastDegree;
            }
            rotateByDelta(entity, degreeDelta);
            mLastDegree = degree;
        }
    }

    /**
     * Returns the clockwise on-screen angle of the direction from p2 to p1, measured from pointing
     * left, in the range −270 up to 90: p1 left of p2 gives 0, below gives −90, right gives −180,
     * above gives −270. Growth is clockwise like canvas rotation, so angle changes feed straight
     * into the sticker angle. Coincident points make asin yield NaN and return 0.
     */
    public static float computeDegree(PointF p1, PointF p2) {
        float tran_x = p1.x - p2.x;
        float tran_y = p1.y - p2.y;
        float degree = 0;
        float angle = (float) (Math.asin(tran_x / Math.sqrt(tran_x * tran_x + tran_y * tran_y))
            * 180 / Math.PI);
        if (!Float.isNaN(angle)) {
            if (tran_x >= 0 && tran_y <= 0) {//第一象限
                degree = -270 + angle;
            } else if (tran_x < 0 && tran_y <= 0) {//第二象限
                degree = 90 + angle;
            } else if (tran_x < 0 && tran_y > 0) {//第三象限
                degree = -90 - angle;
            } else if (tran_x >= 0 && tran_y > 0) {//第四象限
                degree = -90 - angle;
            }
        }
        return degree;
    }

    /**
     * Multiplies the scale without the limits used by touch scaling; updateMatrix must follow.
     */
    public void scale(DragImageEntity entity, float scale) {
        entity.mDragImageScale = entity.mDragImageScale * scale;
    }

    private void scale(DragImageEntity entity, MotionEvent event) {
        float dist = 0;
        if (event.getPointerCount() >= 2) {
            PointF point0 = new PointF(event.getX(0), event.getY(0));
            PointF point1 = new PointF(event.getX(1), event.getY(1));
            dist = spacing(point0, point1);
        } else if (isRotateZoomMode) {
            PointF point0 = new PointF(event.getX(), event.getY());
            PointF point1 =
                new PointF(entity.mDragImageDstPoint[8], entity.mDragImageDstPoint[9]);
            dist = spacing(point0, point1);
        } else {
            return;
        }
        // The change is relative: each 200 px of distance change adds or removes 100 % of the
        // current scale, e.g. fingers spreading from 300 to 320 px give ×1.1; results beyond the
        // sticker's limits snap to the limit.
        float scale_add = (dist - mLastDist) / 200.f;
        if (entity.mDragImageScale * (1 + scale_add) > entity.mScaleMax) {
            entity.mDragImageScale = entity.mScaleMax;
        } else if (entity.mDragImageScale * (1 + scale_add) < entity.mScaleMin) {
            entity.mDragImageScale = entity.mScaleMin;
        } else {
            entity.mDragImageScale = entity.mDragImageScale * (1 + scale_add);
        }
        mLastDist = dist;
    }

    public static float spacing(PointF p1, PointF p2) {
        float x = p1.x - p2.x;
        float y = p1.y - p2.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Applies absolute values: dx and dy are fractions of the view's width and height added to
     * srcImageRect's left and top, subject to the moving-region clamp; the angle replaces the
     * current one; scale is a target for mEntityToContainerWidthRatio. Dividing by the current
     * ratio works because that ratio grows linearly with the scale: ratio 0.25 and target 0.5
     * double the scale. Without edit borders the ratio stays 1 and the scale is simply multiplied.
     */
    public void updateDragInfo(DragImageEntity entity, float dx, float dy, float scale, float degree) {
        if (entity==null || entity.mDragImageCenterPoint == null || srcImageRect==null) {
            return;
        }
        float px = srcImageRect.left + getWidth() * dx;
        float py = srcImageRect.top + getHeight() * dy;
        PointF lastPos = entity.mDragImageCenterPoint;
        translateByDelta(entity, px - lastPos.x, py - lastPos.y);
        degree = degree % 360;
        rotateByDelta(entity, degree - entity.mDragImageDegree);
        scale(entity, scale / entity.mEntityToContainerWidthRatio);
        updateMatrix(entity);
        postInvalidate();
    }

    /**
     * The matrix is a translation putting the bitmap center on mDragImageCenterPoint, followed by
     * a scale about that point; rotation is left to onDraw and updateBorder. The translate-only
     * mapping of the corners supplies the pivot at index 8 and 9; integer halving of the bitmap
     * size puts it half a pixel right of or below the center point for odd sizes. It must run
     * after any change of center, scale or angle.
     */
    public void updateMatrix(DragImageEntity entity) {
        //复位
        entity.mDragImageMatrix.reset();
        entity.mDragImageMatrix.postTranslate(
            entity.mDragImageCenterPoint.x - entity.mDragImage.getWidth() / 2,
            entity.mDragImageCenterPoint.y - entity.mDragImage.getHeight() / 2);//平移
        entity.mDragImageMatrix.mapPoints(entity.mDragImageDstPoint, entity.mDragImageSrcPoint);
        entity.mDragImageMatrix.postScale(entity.mDragImageScale, entity.mDragImageScale,
            entity.mDragImageDstPoint[8], entity.mDragImageDstPoint[9]);
        updateDragImageShowDegree(entity);
        updateBorder(entity);
    }

    /**
     * Maps the stored angle into 0 to 360 (−30 becomes 330) and snaps it to a right angle when
     * closer than ANGLE_SLOP; e.g. with the default 3, 358.5 becomes 0 and 91 becomes 90, while 87
     * stays. Only the drawn and reported angle snaps; the stored one keeps accumulating.
     */
    private void updateDragImageShowDegree(DragImageEntity entity) {
        entity.mDragImageShowDegree =
            entity.mDragImageDegree >= 0 ? entity.mDragImageDegree : 360
                + entity.mDragImageDegree;
        if (Math.abs(entity.mDragImageShowDegree) < ANGLE_SLOP
            || Math.abs(entity.mDragImageShowDegree - 360) < ANGLE_SLOP) {
            entity.mDragImageShowDegree = 0;
        } else if (Math.abs(entity.mDragImageShowDegree - 90) < ANGLE_SLOP) {
            entity.mDragImageShowDegree = 90;
        } else if (Math.abs(entity.mDragImageShowDegree - 180) < ANGLE_SLOP) {
            entity.mDragImageShowDegree = 180;
        } else if (Math.abs(entity.mDragImageShowDegree - 270) < ANGLE_SLOP) {
            entity.mDragImageShowDegree = 270;
        }
    }

    /**
     * Recomputes three point sets from the matrix: mDragImageDstPoint, the unrotated frame
     * enlarged by the stroke; mBorderDstPoint, the same frame rotated by the show angle, used for
     * hit tests, control positions and listeners; and the rotated, unenlarged edit-border points.
     * The frame color switches to the axis color when the show angle snapped to a right angle.
     */
    private void updateBorder(DragImageEntity entity) {
        if (mBorderPaint == null) {
            mBorderPaint = new Paint();
            mBorderPaint.setAntiAlias(true);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(mBorderStrokeWidth);
        }

        //-- Set appropriate border color.
        if (entity.mDragImageShowDegree == 0 || entity.mDragImageShowDegree == 90
            || entity.mDragImageShowDegree == 180 || entity.mDragImageShowDegree == 270) {
            mBorderPaint.setColor(mBorderHvColor);
        } else {
            mBorderPaint.setColor(mBorderColor);
        }

        Matrix matrix = new Matrix(entity.mDragImageMatrix);
        //边框相对图片的放大系数，留出描边宽度
        float scaleX = 1f
            + mBorderPaint.getStrokeWidth()
            / (entity.mDragImage.getWidth() * entity.mDragImageScale);
        // With a 100 px wide sticker and a 4 px stroke the factor is 1.04, so the frame is 104 px
        // wide and leaves 2 px on each side for the stroke.
        float scaleY = 1f
            + mBorderPaint.getStrokeWidth()
            / (entity.mDragImage.getHeight() * entity.mDragImageScale);
        //-- 设置图片的最小边界
        float w = entity.mDragImage.getWidth() * entity.mDragImageScale;
        float h = entity.mDragImage.getHeight() * entity.mDragImageScale;
        // Small stickers get a frame whose shorter side is paddingSize, scaled uniformly: a 30 ×
        // 80 px sticker with padding 50 gets factor 50/30 and a frame of about 50 × 133 px.
        if (w <= paddingSize * 1.f || h <= paddingSize * 1.f) {
            if (w < h) {
                scaleX = scaleY = paddingSize * 1.f / w;
            } else {
                scaleX = scaleY = paddingSize * 1.f / h;
            }
        }
        // Scaling about the mapped center enlarges the frame evenly on all sides; mapping the
        // source corners then overwrites mDragImageDstPoint, whose center stays in place because
        // it is the pivot.
        matrix.postScale(scaleX, scaleY, entity.mDragImageDstPoint[8], entity.mDragImageDstPoint[9]);
        //计算选择框
        matrix.mapPoints(entity.mDragImageDstPoint, entity.mDragImageSrcPoint);

        if (mEditBorderPaint == null) {
            mEditBorderPaint = new Paint();
            mEditBorderPaint.setAntiAlias(true);
            mEditBorderPaint.setStyle(Paint.Style.STROKE);
            mEditBorderPaint.setStrokeWidth(3.f);
            mEditBorderPaint.setPathEffect(new DashPathEffect(new float[] {
                    10, 10
            }, 5));
            mEditBorderPaint.setColor(mBorderColor);
        }
        //旋转选择框
        matrix.postRotate(entity.mDragImageShowDegree, entity.mDragImageDstPoint[8],
            entity.mDragImageDstPoint[9]);//旋转
        // The frame is mapped again with the rotation added, so its corners match what the rotated
        // canvas shows.
        matrix.mapPoints(entity.mBorderDstPoint, entity.mDragImageSrcPoint);
        //-- 调整编辑边界
        Matrix m = new Matrix(entity.mDragImageMatrix);
        // Edit borders use the sticker matrix without the frame enlargement, plus the same
        // rotation, so they stay on the bitmap content.
        m.postRotate(entity.mDragImageShowDegree, entity.mDragImageDstPoint[8],
            entity.mDragImageDstPoint[9]);
        if (entity.mEditBorderDstPoint != null && entity.mEditBorderSrcPoint != null
            && entity.mEditBorderDstPoint.size() == entity.mEditBorderSrcPoint.size()) {
            for (int i = 0, n = entity.mEditBorderDstPoint.size(); i < n; i++) {
                m.mapPoints(entity.mEditBorderDstPoint.get(i),
                    entity.mEditBorderSrcPoint.get(i));
            }

            //-- 对角顶点互换：第 0、2 个顶点互换，第 1、3 个顶点互换
            for (int ind = 0; ind < 4; ind += 2) {
                // After the swap, mBorderDstPoint holds the rotated bottom-right, bottom-left,
                // top-left and top-right corners in that order, which is where the zoom-rotate,
                // copy, flip and top-right controls are drawn. The array is remapped before each
                // swap, so repeated calls do not undo it, and opposite corners stay opposite, so
                // the hit test is unaffected.
                float tmpX = entity.mBorderDstPoint[ind];
                float tmpY = entity.mBorderDstPoint[ind + 1];

                entity.mBorderDstPoint[ind] = entity.mBorderDstPoint[ind + 4];
                entity.mBorderDstPoint[ind + 1] = entity.mBorderDstPoint[ind + 5];

                entity.mBorderDstPoint[ind + 4] = tmpX;
                entity.mBorderDstPoint[ind + 5] = tmpY;
            }
            if (entity.mEditBorderDstPoint != null && entity.mEditBorderDstPoint.size() > 0) {
                // Derives size ratios from the first edit border's mapped top and right edges: top
                // length over the view width gives mEntityToContainerWidthRatio, which
                // updateDragInfo uses as a scale target, and top over right gives mEntityW2HRatio.
                float ptr0_x = entity.mEditBorderDstPoint.get(0)[0];
                float ptr0_y = entity.mEditBorderDstPoint.get(0)[1];
                float ptr1_x = entity.mEditBorderDstPoint.get(0)[2];
                float ptr1_y = entity.mEditBorderDstPoint.get(0)[3];
                float ptr2_x = entity.mEditBorderDstPoint.get(0)[4];
                float ptr2_y = entity.mEditBorderDstPoint.get(0)[5];

                float distance_top =
                    (float) Math.sqrt(
                        (ptr0_x - ptr1_x) * (ptr0_x - ptr1_x) + (ptr0_y - ptr1_y) * (ptr0_y
                            - ptr1_y));
                float distance_right =
                    (float) Math.sqrt(
                        (ptr1_y - ptr2_y) * (ptr1_y - ptr2_y) + (ptr1_x - ptr2_x) * (ptr1_x
                            - ptr2_x));
                entity.mEntityToContainerWidthRatio = distance_top / (float) this.getWidth();
                entity.mEntityW2HRatio = distance_top / distance_right;

                Debug.log(TAG, "## Text fill ratio: " + entity.mEntityToContainerWidthRatio);
            }
        }
    }

    /**
     * Draws the unrotated frame inside the rotated canvas. The horizontal edges are lengthened by
     * half the stroke and the vertical ones shortened by the same amount, so each corner square is
     * painted by exactly one line.
     */
    private void drawBorder(DragImageEntity entity, Canvas canvas) {
        float off = mBorderPaint.getStrokeWidth() / 2.f;
        canvas.drawLine(entity.mDragImageDstPoint[0] - off, entity.mDragImageDstPoint[1],
            entity.mDragImageDstPoint[2] + off, entity.mDragImageDstPoint[3], mBorderPaint);
        canvas.drawLine(entity.mDragImageDstPoint[2], entity.mDragImageDstPoint[3] + off,
            entity.mDragImageDstPoint[4], entity.mDragImageDstPoint[5] - off, mBorderPaint);
        canvas.drawLine(entity.mDragImageDstPoint[4] + off, entity.mDragImageDstPoint[5],
            entity.mDragImageDstPoint[6] - off, entity.mDragImageDstPoint[7], mBorderPaint);
        canvas.drawLine(entity.mDragImageDstPoint[6], entity.mDragImageDstPoint[7] - off,
            entity.mDragImageDstPoint[0], entity.mDragImageDstPoint[1] + off, mBorderPaint);
    }

    //判断这个点是否在dragImageView这个view的显示范围内
    //返回值：-1，不在当前文字框内。其他，点中文字框的index
    public int isInDragViewRect(boolean isShowdownControlImage, float x, float y) {
        // Searches from the top sticker down and returns the first hit, so the topmost visible
        // sticker wins. A point is inside the convex frame when it lies between both pairs of
        // opposite edges, each pair tested with isPointUpLine and XOR. When the first argument is
        // set, the top sticker also counts as hit through any of its control rectangles.
        for (int i = dragImageEntities.size() - 1; i >= 0; i--) {
            DragImageEntity entity = dragImageEntities.get(i);

            if (entity.mBorderDstPoint != null) {
                if (isPointUpLine(entity.mBorderDstPoint[0], entity.mBorderDstPoint[1],
                    entity.mBorderDstPoint[2], entity.mBorderDstPoint[3], x, y)
                    ^ isPointUpLine(entity.mBorderDstPoint[4], entity.mBorderDstPoint[5],
                    entity.mBorderDstPoint[6], entity.mBorderDstPoint[7], x, y)) {
                    if (isPointUpLine(entity.mBorderDstPoint[2], entity.mBorderDstPoint[3],
                        entity.mBorderDstPoint[4], entity.mBorderDstPoint[5], x, y)
                        ^ isPointUpLine(entity.mBorderDstPoint[6], entity.mBorderDstPoint[7],
                        entity.mBorderDstPoint[0], entity.mBorderDstPoint[1], x, y)) {
                        return i;
                    }
                }
                if (isShowdownControlImage && i == dragImageEntities.size() - 1) {
                    if (isInTopLeftRect(x, y)) {
                        return i;
                    }
                    if (isInTopRightRect(x, y)) {
                        return i;
                    }
                    if (isInRotateZoomRect(x, y)) {
                        return i;
                    }
                    if (isInCopyRect(x, y)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    //判断这个点是否在当前贴纸的可编辑边框范围内
    //返回值：-1，不在可编辑边框内。其他，点中的最后一个可编辑边框的index
    public int isInEditBorderRect(float x, float y) {
        // Uses the same opposite-edge test as isInDragViewRect on the top sticker's mapped edit
        // borders; where borders overlap, the later one in the list wins.
        DragImageEntity entity = null;
        if (dragImageEntities.size() > 0) {
            entity = dragImageEntities.get(dragImageEntities.size() - 1);
        }
        int which = -1;
        if (entity != null) {
            for (int i = 0; i < entity.mEditBorderDstPoint.size(); i++) {
                float[] pts = entity.mEditBorderDstPoint.get(i);
                if (isPointUpLine(pts[0], pts[1], pts[2], pts[3], x, y)
                    ^ isPointUpLine(pts[4], pts[5], pts[6], pts[7], x, y)) {
                    if (isPointUpLine(pts[2], pts[3], pts[4], pts[5], x, y)
                        ^ isPointUpLine(pts[6], pts[7], pts[0], pts[1], x, y)) {
                        which = i;
                    }
                }
            }
        }
        return which;
    }

    /**
     * True when the point lies above the line through both points in screen terms, that is with a
     * smaller y than the line's y at p_x; e.g. the line (0,0)–(10,10) has y 5 at x 5, so (5, 2) is
     * above. For a vertical line, being on it or to its left counts as above.
     */
    private boolean isPointUpLine(float start_x, float start_y, float end_x, float end_y,
        float p_x, float p_y) {
        if (start_x == end_x) {
            return p_x <= start_x;
        } else {
            float temp = start_y - (start_x - p_x) * (start_y - end_y) / (start_x - end_x);
            return temp > p_y;
        }
    }

    private boolean isInRotateZoomRect(float x, float y) {
        return mBottomRightControlRect != null && !mBottomRightControlRect.isEmpty()
            && mBottomRightControlRect.contains((int) x, (int) y);
    }

    private boolean isInCopyRect(float x, float y) {
        return mLeftBottomControlRect != null && !mLeftBottomControlRect.isEmpty()
            && mLeftBottomControlRect.contains((int) x, (int) y);
    }

    /**
     * Centers the control bitmap on the frame's bottom-left corner, index 2 and 3 after
     * updateBorder's swap; e.g. a 60 × 60 bitmap at (300, 400) gets the rect 270, 370 to 330, 430,
     * which the copy hit test then uses.
     */
    private void drawCopyControlImage(DragImageEntity entity, Canvas canvas) {
        if (mNeedLeftBottomControlImage && mLeftBottomControlImage != null) {
            if (mLeftBottomControlRect == null) {
                mLeftBottomControlRect = new Rect();
            }
            mLeftBottomControlRect.set(
                (int) (entity.mBorderDstPoint[2]
                    - mLeftBottomControlImage.getWidth() / 2),
                (int) (entity.mBorderDstPoint[3]
                    - mLeftBottomControlImage.getHeight() / 2),
                (int) (entity.mBorderDstPoint[2]
                    + mLeftBottomControlImage.getWidth() / 2),
                (int) (entity.mBorderDstPoint[3]
                    + mLeftBottomControlImage.getHeight() / 2));

            canvas.drawBitmap(mLeftBottomControlImage, mLeftBottomControlRect.left,
                mLeftBottomControlRect.top, mDragImagePaint);
        }
    }

    /**
     * Centered on the rotated bottom-right frame corner, index 0 and 1; this rectangle is what the
     * down handler in onTouchEvent tests to start rotate-zoom.
     */
    private void drawZoomRotateControlImage(DragImageEntity entity, Canvas canvas) {
        if (mNeedBottomRightControlImage && mBottomRightControlImage != null) {
            if (mBottomRightControlRect == null) {
                mBottomRightControlRect = new Rect();
            }
            mBottomRightControlRect.set(
                (int) (entity.mBorderDstPoint[0]
                    - mBottomRightControlImage.getWidth() / 2),
                (int) (entity.mBorderDstPoint[1]
                    - mBottomRightControlImage.getHeight() / 2),
                (int) (entity.mBorderDstPoint[0]
                    + mBottomRightControlImage.getWidth() / 2),
                (int) (entity.mBorderDstPoint[1]
                    + mBottomRightControlImage.getHeight() / 2));

            canvas.drawBitmap(mBottomRightControlImage, mBottomRightControlRect.left,
                mBottomRightControlRect.top, mDragImagePaint);
        }
    }

    public boolean isInTopLeftRect(float x, float y) {
        return mTopLeftControlRect != null && !mTopLeftControlRect.isEmpty()
                && mTopLeftControlRect.contains((int) x, (int) y);
    }

    /**
     * Centered on the rotated top-left frame corner, index 4 and 5, and drawn only when both the
     * flag and a bitmap are set.
     */
    private void drawHorizontalFlipControlImage(DragImageEntity entity, Canvas canvas) {
        if (mNeedTopLeftControlImage && mTopLeftControlImage != null) {
            if (mTopLeftControlRect == null) {
                mTopLeftControlRect = new Rect();
            }
            mTopLeftControlRect.set(
                    (int) (entity.mBorderDstPoint[4]
                            - mTopLeftControlImage.getWidth() / 2),
                    (int) (entity.mBorderDstPoint[5]
                            - mTopLeftControlImage.getHeight() / 2),
                    (int) (entity.mBorderDstPoint[4]
                            + mTopLeftControlImage.getWidth() / 2),
                    (int) (entity.mBorderDstPoint[5]
                            + mTopLeftControlImage.getHeight() / 2));

            canvas.drawBitmap(mTopLeftControlImage, mTopLeftControlRect.left,
                    mTopLeftControlRect.top, mDragImagePaint);
        }
    }

    public boolean isInTopRightRect(float x, float y) {
        return mTopRightControlRect != null && !mTopRightControlRect.isEmpty()
            && mTopRightControlRect.contains((int) x, (int) y);
    }

    /**
     * Centered on the rotated top-right frame corner, index 6 and 7; it is drawn whenever a
     * top-right bitmap is set, independent of mNeedTopRightControlImage.
     */
    private void drawTopRightControlImage(DragImageEntity entity, Canvas canvas) {
        if (mTopRightControlImage != null) {
            if (mTopRightControlRect == null) {
                mTopRightControlRect = new Rect();
            }
            mTopRightControlRect.set(
                    (int) (entity.mBorderDstPoint[6]
                            - mTopRightControlImage.getWidth() / 2),
                    (int) (entity.mBorderDstPoint[7]
                            - mTopRightControlImage.getHeight() / 2),
                    (int) (entity.mBorderDstPoint[6]
                            + mTopRightControlImage.getWidth() / 2),
                    (int) (entity.mBorderDstPoint[7]
                            + mTopRightControlImage.getHeight() / 2));

            canvas.drawBitmap(mTopRightControlImage, mTopRightControlRect.left,
                    mTopRightControlRect.top, mDragImagePaint);
        } else if (mNeedTopRightControlImage && mTopRightControlImage != null) {
            if (mTopRightControlRect == null) {
                mTopRightControlRect = new Rect();
            }
            mTopRightControlRect.set(
                    (int) (entity.mBorderDstPoint[6]
                            - mTopRightControlImage.getWidth() / 2),
                    (int) (entity.mBorderDstPoint[7]
                            - mTopRightControlImage.getHeight() / 2),
                    (int) (entity.mBorderDstPoint[6]
                            + mTopRightControlImage.getWidth() / 2),
                    (int) (entity.mBorderDstPoint[7]
                            + mTopRightControlImage.getHeight() / 2));

            canvas.drawBitmap(mTopRightControlImage, mTopRightControlRect.left,
                    mTopRightControlRect.top, mDragImagePaint);
        }
    }

    //---------------------------------------------------------
    // 手势监听器
    //---------------------------------------------------------
    GestureDetector mGestureDetector = new GestureDetector(getContext(),
        new GestureDetector.OnGestureListener() {
            // Set when onDown already acted on the press by selecting or raising a sticker, so
            // onSingleTapUp skips singleTaps for that tap.
            boolean consumedDown;

            // Runs after onTouchEvent's own down handling. It hit-tests with controls counted
            // while selected, reports blank touches, selects a hit sticker when nothing was
            // selected and raises a hit sticker that is not on top; returning true keeps the
            // detector tracking the gesture.
            @Override public boolean onDown(MotionEvent e) {
                consumedDown = false;
                int position = isInDragViewRect(isSelectedMode, e.getX(), e.getY());
                if (position < 0 && mListener != null) {
                    mListener.onBlankAreaTouched();
                }
                if (!isSelectedMode && position >= 0) {
                    consumedDown = true;
                    isSelectedMode = true;
                }
                if (position >= 0) {
                    //-- 点中贴纸
                    if (mListener != null) {
                        mListener.onEntityTapped(position);
                    }
                    if (position < dragImageEntities.size() - 1) {
                        //-- 重新选中图片
                        DragImageEntity entity = dragImageEntities.remove(position);
                        updateBorder(entity);
                        dragImageEntities.add(entity);

                        lastSelectedMode = false;
                        consumedDown = true;
                    }
                }

                return true;
            }

            @Override public void onShowPress(MotionEvent e) {
            }

            @Override public boolean onSingleTapUp(MotionEvent e) {
                if (!consumedDown) {
                    singleTaps(e);
                }
                return true;
            }

            // Dragging is handled in onTouchEvent, so scroll and fling are left unhandled.
            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
                Debug.log(TAG, "onScroll");
                return false;
            }

            // The detector passes the original down event here, so the down case is the one taken;
            // the flag set here is cleared, with onLongPressReleased, at the next up or cancel in
            // onTouchEvent.
            @Override public void onLongPress(MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        Debug.log(TAG, "onLongPress   down");
                        hasTriggeredLongPress = true;
                        if (mListener != null) {
                            mListener.onLongPress();
                        }
                        break;
                }
            }

            @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
                Debug.log(TAG, "onFling");
                return false;
            }
        });

    public interface BottomLeftImageTouchListener {
        void onClick();
    }

    public interface BottomRightImageTouchListener {
    }

    public interface TopRightImageTouchListener {
        void onClick();
    }

    public interface TopLeftImageTouchListener {
        void onClick();
    }

    /** 贴纸实体信息 */
    @EssenceEvaluable(key = "content", entityKey = "content")
    public static class DragImageEntity {
        /**
         * All source points, edit borders and the matrix are in this bitmap's pixel coordinates.
         */
        private Bitmap mDragImage;

        /** 本对象(贴纸)相对于容器宽度的填充比率 */
        public float mEntityToContainerWidthRatio = 1.0f;

        /** 本对象(贴纸) W/H 比率*/
        public float mEntityW2HRatio = 1.0f;

        /** 绘制位置中心点 */
        public PointF mDragImageCenterPoint;

        /** 绘制位置偏转角度 */
        public float mDragImageDegree = 0.0f;

        /** 贴纸显示时的角度 内部控制处理，主要对于 文字的的小角度偏移 */
        private float mDragImageShowDegree = 0.0f;

        /** 缩放系数 */
        private float mDragImageScale = 1.0f;

        //-- 标记变形的顶点
        /** 贴纸原始坐标信息 [v1x, v1y, v2x, v2y, v3x, v3y, v4x, v4y, centerX, centerY] */
        private float[] mDragImageSrcPoint = null;

        /** 贴纸变换坐标信息 [v1x, v1y, v2x, v2y, v3x, v3y, v4x, v4y, centerX, centerY] */
        private float[] mDragImageDstPoint = null;

        /** 贴纸边框变换后的坐标信息 [v1x, v1y, v2x, v2y, v3x, v3y, v4x, v4y, centerX, centerY] */
        private float[] mBorderDstPoint = null;

        //-- 其他
        protected Matrix mDragImageMatrix = null;

        /**
         * Scale limits set in updateDragImageInitMatrix from the content size and this bitmap;
         * touch scaling clamps to them, as do the reference-based and size-reusing layouts.
         */
        private float mScaleMax;
        private float mScaleMin;

        /**
         * Edit-border corners, one ten-float array per rectangle, before and after mapping; the
         * two lists must keep equal sizes for updateBorder to map them.
         */
        private List<float[]> mEditBorderSrcPoint = new ArrayList<>();
        private List<float[]> mEditBorderDstPoint = new ArrayList<>();
        private DragImageLocationInfo dragImageLocationInfo;
        private RectF[] editBorders;

        /** 内容摘要：由对象本身与变换矩阵共同决定 */
        @EssenceDigest(key = "content")
        public int getContentEssenceDigest() {
            // The identity hash stays the same when the bitmap is swapped, and the angle is not
            // part of the matrix, so only translation and scale changes alter the digest.
            return new StringBuilder().append(hashCode())
                    .append(mDragImageMatrix != null ? mDragImageMatrix.toShortString().hashCode()
                    : EssenceConstants.NULL_HASH).toString().hashCode();
        }
    }

    /**
     * Index 0 is drawn first and the last element is drawn on top; that last element is the one
     * touch edits and onDraw decorates.
     */
    @EssenceField(key = "content")
    public ArrayList<DragImageEntity> dragImageEntities = new ArrayList<>();

    /** Paint */
    private Paint mDragImagePaint;
    private Paint mBorderPaint;
    private Paint mEditBorderPaint;

    /**
     * Set by setBorderVisible; it hides only the solid frame, not the controls or edit outlines.
     */
    private boolean mVisible = true;

    private boolean hasActionTouch = false;

    //控制中心点的可移动范围
    private int mLeft = 0;
    private int mRight = 0;
    private int mTop = 0;
    private int mBottom = 0;

    public DragImageListener mListener = null;

    /**
     * Tracked point of the previous handled event, the midpoint for two fingers; translate moves
     * by the difference to it.
     */
    private PointF mLastTouchPoint = new PointF();
    /**
     * True from a down on the rotate-zoom handle until a second finger arrives or the gesture
     * ends; while set, one finger rotates and scales about the center instead of dragging.
     */
    private boolean isRotateZoomMode = false;
    /**
     * Reused for every edit-border outline drawn in onDraw.
     */
    private Path mBorderBaselinePath = new Path();

    /**
     * No-op implementation that lets a caller override only the callbacks it needs.
     */
    public static class EmptyDragImageListener implements DragImageListener {

        @Override public void onBlankAreaTouched() {

        }

        @Override public void onEditBorderTapped(int which) {

        }

        @Override public void onControlClick() {

        }

        @Override public void onLongPress() {

        }

        @Override public void onEntityTapped(int position) {

        }

        @Override public void onBorderTouchDown(float[] pts) {

        }

        @Override public void onLongPressReleased() {

        }

        @Override public void onBorderMoved(float[] pts) {

        }

        @Override public void onBorderReleased(float[] pts) {

        }
    }

    public void setOnDragViewTouchListener(DragImageListener listener) {
        mListener = listener;
    }

    public void setOnBottomRightImageTouchListener(BottomRightImageTouchListener listener) {
        mBottomRightListener = listener;
    }

    public void setOnTopRightImageTouchListener(TopRightImageTouchListener listener) {
        mTopRightListener = listener;
    }

    public void setOnTopLeftImageTouchListener(TopLeftImageTouchListener listener) {
        mTopLeftListener = listener;
    }

    public void setOnBottomLeftImageTouchListener(BottomLeftImageTouchListener listener) {
        mBottomLeftListener = listener;
    }

    public interface DragImageListener {
        /**
         * 更新激活文字边框位置
         * @param pts 文字边框已被变换的坐标(float[10])
         */
        void onBorderMoved(float[] pts);

        /**
         * 文字选框处于按下状态
         * @param pts 文字边框已被变换的坐标(float[10])
         */
        void onBorderTouchDown(float[] pts);

        /**
         * 文字选框处于松开状态
         * @param pts 文字边框已被最终变换的坐标(float[10])
         */
        void onBorderReleased(float[] pts);

        /**
         * Receives the index of the hit edit border of the already selected top sticker, or -1.
         */
        void onEditBorderTapped(int which);

        /**
         * Called from onDown when the press hits no sticker and, while selected, none of its
         * controls.
         */
        void onBlankAreaTouched();
        /**
         * 点击控制器时触发
         */
        void onControlClick();

        /**
         * 点中贴纸时触发，未点中时 position 为负数
         * @param position 贴纸下标
         */
        void onEntityTapped(int position);

        /**
         * 长按图层触发
         */
        void onLongPress();

        /**
         * Follows onLongPress at the first up or cancel afterwards.
         */
        void onLongPressReleased();
    }

    public ArrayList<DragImageEntity> getDragImageEntities() {
        return dragImageEntities;
    }

    public DragImageEntity getFirstDragImageEntity() {
        return dragImageEntities != null && dragImageEntities.size() > 0 ?
                dragImageEntities.get(0) : null;
    }

    /**
     * Maps the sticker center from srcImageRect into a target of the given width; e.g. rect left
     * 100 and 800 wide, center x 500 and width 1600 give 800. Returns 0 before the rectangle
     * exists.
     */
    public int getCenterX(DragImageEntity entity, int width) {
        if (srcImageRect != null) {
            return (int) ((entity.mDragImageDstPoint[8] - srcImageRect.left) / srcImageRect.width() * width);
        }
        return 0;
    }

    public int getCenterY(DragImageEntity entity, int height) {
        if (srcImageRect != null) {
            return (int) ((entity.mDragImageDstPoint[9] - srcImageRect.top) / srcImageRect.height() * height);
        }
        return 0;
    }

    /**
     * Divides the scale by the rect width and multiplies by the target width; e.g. scale 0.5, a
     * rect 800 wide and width 1600 give 1.0. Returns 1 before the rectangle exists.
     */
    public float getScale(DragImageEntity entity, int width) {
        if (srcImageRect != null) {
            return entity.mDragImageScale / srcImageRect.width() * width;
        }
        return 1;
    }

    /**
     * Reports the snapped show angle in the range 0 to 360, not the raw stored angle.
     */
    public float getDegree(DragImageEntity entity) {
        return entity.mDragImageShowDegree;
    }

    public boolean isSelectedMode() {
        return isSelectedMode;
    }

    /**
     * Insets, in pixels, that the sticker center must keep from srcImageRect's edges; they take
     * effect in dealOutOfBounds and translateByDelta, e.g. a left gap of 40 stops the center 40 px
     * right of the rect's left edge.
     */
    public void setMovingRegion(int topGap, int leftGap, int bottomGap, int rightGap) {
        mTop = topGap;
        mLeft = leftGap;
        mBottom = bottomGap;
        mRight = rightGap;
    }

    /**
     * Set angle slop which decide to rotate text or text-sticker to
     * appropriate angle. Default to 3.
     */
    public void setAngleSlop(float slop) {
        // Takes effect at the next updateMatrix, when the show angle is recomputed.
        ANGLE_SLOP = slop;
    }

    public void setBorderVisible(boolean visible) {
        mVisible = visible;
    }

    /**
     * Applied to the frame at the next updateBorder; the edit-border paint takes the plain color
     * only when it is first created.
     */
    public void setBorderColor(int color, int hvColor) {
        mBorderColor = color;
        mBorderHvColor = hvColor;
    }

    /**
     * Updates an existing frame paint at once, but the frame's enlargement changes only at the
     * next updateBorder.
     */
    public void setBorderStrokeWidth(float width) {
        mBorderStrokeWidth = width;

        if (mBorderPaint != null) {
            mBorderPaint.setStrokeWidth(width);
        }
    }

    public void setShowEditableFrameHint(boolean show) {
        mShowEditableFrameHint = show;
    }
}
