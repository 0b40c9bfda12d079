/*
 * Interactive crop selector: it draws a bitmap fitted into the view, darkens the image outside a
 * crop frame, and lets the user reshape the frame with eight child handle views or move and pinch
 * it directly. Three coordinate spaces meet here: bitmap pixels (bitmapRect), view pixels
 * (imageBounds, cropRect) linked by imageMatrix, and output pixels, which are bitmap pixels times
 * displayRatio and drive the minimum-size checks and the size label. A bitmap must be stored
 * before the first size change or before resetCrop, since only initCropRect fits the image into
 * the view and builds the starting frame. Every handle drag, frame drag, pinch and animation step
 * ends in layoutCornerViews, which clamps the rectangle to the image, repositions the handles and
 * commits it to cropRect, and onDraw paints from that state. A cropRatio with a zero part means
 * free cropping; otherwise corner drags keep that aspect and the edge handles are hidden.
 */
package com.renvozo.meitupic.modularembellish.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.meitupic.modularembellish.R;

public final class EditCropView extends ViewGroup implements View.OnTouchListener {

    public enum CutMode {
        //原比例计算
        MODE_ORIGINAL,
        //自由比例计算
        MOED_FREE_CUT,
        //1 ：1  比例计算
        MOED_1_1,
        //2 ：3  比例计算
        MOED_2_3,
        //3 ：2  比例计算
        MOED_3_2,
        //3 ：4  比例计算
        MOED_3_4,
        //4 ：3  比例计算
        MOED_4_3,
        //9 ：16  比例计算
        MOED_9_16,
        //16 ：9  比例计算
        MOED_16_9;
    }

    //最小裁剪边长
    private int minimumCropLength = 80;

    //是否初始化位置
    private boolean isSizeInitialized = false;

    //是否小于最小大小
    private boolean isAtMinimumSize = false;

    //是否调整状态
    private boolean isAdjusting = false;

    //图片最小裁剪的宽度
    private float minCropWidth;

    //图片最小裁剪的高度
    private float minCropHeight;

    //裁剪暂存矩阵
    Matrix inverseMatrix;
    //裁剪原始矩阵
    private Matrix imageMatrix;
    //图片Rect
    private Rect bitmapRect;
    //目标图片
    private Bitmap targetBitmap;

    //上一次裁剪框
    private RectF previousCropRect;
    //图片显示区域
    private RectF imageBounds;
    //裁剪矩形
    private RectF cropRect;

    //裁剪比列
    private RectF cropRectRatio;
    /**
     * Inset in pixels around the area the bitmap is fitted into; the constructor sets it from
     * dpToPx(0), so the image fills the whole view.
     */
    private int padding;
    /**
     * Requested aspect as width:height parts; a zero part makes isFreeRatio true, and any nonzero
     * part makes layoutCornerViews hide the edge handles.
     */
    private Point cropRatio;

    //具体的选取范围
    private Rect cropPixelRect;
    //尺寸文本
    private Rect sizeTextBounds;

    //文本
    private String sizeText;

    //手势操作类型
    private TouchMode touchMode;
    //上一次触摸点
    private PointF lastTouchPoint;
    /**
     * Latest positions of the two pinch fingers, refreshed on each scale move and used only to
     * measure their distance.
     */
    private PointF firstPointer, secondPointer;
    //图片绘制
    private Paint bitmapPaint;
    //背景遮罩绘制
    private Paint maskPaint;
    //裁剪框线的颜色
    private Paint borderPaint;
    //文本绘制
    private Paint sizeTextPaint;
    /**
     * Corner handle images; their intrinsic sizes set each handle's laid-out size, and the
     * top-left one also sets the base minimum crop size in computeMinCropSize.
     */
    private Drawable topLeftDrawable;
    private Drawable topRightDrawable;
    private Drawable bottomLeftDrawable;
    private Drawable bottomRightDrawable;

    //左右边的拖动按钮
    private Drawable verticalHandleDrawable;
    //上下边的拖动按钮
    private Drawable horizontalHandleDrawable;

    //四个角和各个边
    private ImageView[] cornerViews;
    /**
     * Rectangle the mask hole is cut from: the interpolated frame while animating, otherwise a
     * copy of cropRect.
     */
    private RectF animatedRect;
    /**
     * Reused each frame to build the mask as the image rectangle minus the hole.
     */
    private Path maskPath;

    //缩放开始时的裁剪框
    private RectF scaleStartRect;

    //显示的比例
    private float displayRatio;

    //裁剪监听
    private OnCutTouchListener cutTouchListener;

    //边框动画比例矩形大小
    private RectF animStartRect;
    /**
     * Target frame of the current ratio-switch animation, in view pixels.
     */
    private RectF animEndRect;
    /**
     * Animation length in milliseconds; computeAnimSpeed replaces it for each animation based on
     * how much the frame changes size.
     */
    private long animDuration;
    /**
     * While true, onDraw interpolates the frame, hides the size label and requests another frame.
     */
    private boolean isAnimating;
    /**
     * Wall-clock start of the animation in milliseconds, or -1 when idle.
     */
    private long animStartTime;
    /**
     * Per-millisecond change of left, right, top and bottom, in that order, so each edge moves
     * linearly from start to end.
     */
    private float[] animSpeeds;
    //视图大小
    private int viewWidth;
    /**
     * Last size reported by onSizeChanged; zero until the first layout, which makes switchCropRate
     * refuse to run.
     */
    private int viewHeight;
    /**
     * Told when a requested crop would fall under minimumCropLength output pixels, or when the
     * whole image already does at first initialization.
     */
    private OnEditCropViewErrorListener errorListener;
    /**
     * Per handle, the touch position inside that handle recorded on press, in the handle's own
     * coordinates; indexed like cornerViews and created lazily.
     */
    private PointF[] touchOffsets;
    /**
     * Per handle, whether the finger has passed the touch slop since the press; until then moves
     * are ignored so a tap does not nudge the frame.
     */
    private boolean[] cornerDragged;
    /**
     * Finger distance when the pinch began; the scale factor is measured against it, not against
     * the previous move.
     */
    private float initialPointerDistance;

    /**
     * Size of the WxH label, converted to pixels in initPaints.
     */
    private static final float TEXT_SIZE_DP = 15;


    public EditCropView(Context context) {
        this(context, null);
    }

    public EditCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates every helper object up front so later paths find them allocated, loads the handle
     * images (from XML attributes when given, else shape drawables), inflates the eight handles as
     * children and routes their touches to onTouch.
     */
    public EditCropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cornerViews = new ImageView[8];
        imageMatrix = new Matrix();
        previousCropRect = new RectF();
        imageBounds = new RectF();
        cropRect = new RectF();
        animatedRect = new RectF();
        scaleStartRect = new RectF();
        cropRectRatio = new RectF();
        cropPixelRect = new Rect();
        sizeText = "";
        sizeTextBounds = new Rect();
        cropRatio = new Point(0, 0);
        inverseMatrix = new Matrix();
        displayRatio = 1;
        maskPath = new Path();
        touchMode = TouchMode.MODE_NONE;
        lastTouchPoint = new PointF();
        firstPointer = new PointF();
        secondPointer = new PointF();
        cutTouchListener = null;
        animStartRect = new RectF();
        animEndRect = new RectF();
        // Default length only; computeAnimSpeed sets a new value whenever an animation starts with
        // non-empty frames.
        animDuration = 300;
        isAnimating = false;
        animStartTime = -1;
        animSpeeds = new float[4];
        // Slots stay null until getCornerTouchPoint fills them on the first press of each handle.
        touchOffsets = new PointF[8];
        cornerDragged = new boolean[8];
        initialPointerDistance = 0;

        // ViewGroup skips onDraw by default; clearing this flag lets the bitmap, mask and grid be
        // drawn.
        setWillNotDraw(false);

        // Each attribute falls back to the bitmap handle image when absent from the XML; without
        // any attributes the shape versions are used instead.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IMGEditClipView);
            final int topLeftSrc = a.getResourceId(R.styleable.IMGEditClipView_cornerSrcLT, R.drawable.meitu_edit__crop_button_left_top);
            final int topRightSrc = a.getResourceId(R.styleable.IMGEditClipView_cornerSrcRT, R.drawable.meitu_edit__crop_button_right_top);
            final int bottomLeftSrc = a.getResourceId(R.styleable.IMGEditClipView_cornerSrcLB, R.drawable.meitu_edit__crop_button_left_bottom);
            final int bottomRightSrc = a.getResourceId(R.styleable.IMGEditClipView_cornerSrcRB, R.drawable.meitu_edit__crop_button_right_bottom);
            final int horizontalSrc = a.getResourceId(R.styleable.IMGEditClipView_cornerSrcH, R.drawable.meitu_edit__crop_button_h);
            final int verticalSrc = a.getResourceId(R.styleable.IMGEditClipView_cornerSrcV, R.drawable.meitu_edit__crop_button_v);
            loadCornerDrawables(topLeftSrc, topRightSrc, bottomLeftSrc, bottomRightSrc, horizontalSrc, verticalSrc);
            a.recycle();
        } else {
            loadCornerDrawables(R.drawable.meitu_edit__crop_button_shape_lt, R.drawable.meitu_edit__crop_button_shape_rt, R.drawable.meitu_edit__crop_button_shape_lb, R.drawable.meitu_edit__crop_button_shape_rb, R.drawable.meitu_edit__crop_button_hshape, R.drawable.meitu_edit__crop_button_vshape);
        }
        padding = dpToPx(0);
        // Attaches the handle layout directly to this view, so the eight ids below resolve through
        // findViewById.
        LayoutInflater.from(context).inflate(R.layout.meitu_edit__img_edit_clip_view, this, true);
        // Index order is shared with getCornerIndex, dragCorner and layoutCornerViews: 0-3 are the
        // corners clockwise from top-left, 4-7 the edge midpoints top, right, bottom, left.
        cornerViews[0] = (ImageView) findViewById(R.id.img_edit_clip_view_corner_1);
        cornerViews[1] = (ImageView) findViewById(R.id.img_edit_clip_view_corner_2);
        cornerViews[2] = (ImageView) findViewById(R.id.img_edit_clip_view_corner_3);
        cornerViews[3] = (ImageView) findViewById(R.id.img_edit_clip_view_corner_4);
        cornerViews[4] = (ImageView) findViewById(R.id.img_edit_clip_view_corner_5);
        cornerViews[5] = (ImageView) findViewById(R.id.img_edit_clip_view_corner_6);
        cornerViews[6] = (ImageView) findViewById(R.id.img_edit_clip_view_corner_7);
        cornerViews[7] = (ImageView) findViewById(R.id.img_edit_clip_view_corner_8);
        // Top and bottom edge handles (4, 6) get the horizontal image, right and left (5, 7) the
        // vertical one.
        for (int i = 0; i < cornerViews.length; i++) {
            switch (i) {
                case 0:
                    cornerViews[i].setImageDrawable(topLeftDrawable);
                    break;
                case 1:
                    cornerViews[i].setImageDrawable(topRightDrawable);
                    break;
                case 2:
                    cornerViews[i].setImageDrawable(bottomRightDrawable);
                    break;
                case 3:
                    cornerViews[i].setImageDrawable(bottomLeftDrawable);
                    break;
                case 4:
                    cornerViews[i].setImageDrawable(horizontalHandleDrawable);
                    break;
                case 5:
                    cornerViews[i].setImageDrawable(verticalHandleDrawable);
                    break;
                case 6:
                    cornerViews[i].setImageDrawable(horizontalHandleDrawable);
                    break;
                case 7:
                    cornerViews[i].setImageDrawable(verticalHandleDrawable);
                    break;
            }
            // Handles consume their own touches, so a press that starts on a handle is handled by
            // onTouch rather than by this view's onTouchEvent.
            cornerViews[i].setOnTouchListener(this);
        }
        initPaints();
    }

    /**
     * Resolves the six resource ids to drawables and passes them on in the order left-top,
     * right-top, left-bottom, right-bottom, horizontal, vertical.
     */
    private void loadCornerDrawables(final int leftTopSrc, final int rightTopSrc, final int leftBottomSrc, final int rightBottomSrc, final int horizontalSrc, final int verticalSrc) {
        setCornerDrawables(getResources().getDrawable(leftTopSrc), getResources().getDrawable(rightTopSrc), getResources().getDrawable(leftBottomSrc), getResources().getDrawable(rightBottomSrc), getResources().getDrawable(horizontalSrc), getResources().getDrawable(verticalSrc));
    }

    /**
     * Stores the handle images and gives each one bounds of its intrinsic size at the origin.
     */
    private void setCornerDrawables(Drawable topLeft, Drawable topRight, Drawable bottomLeft, Drawable bottomRight, Drawable horizontalHandle, Drawable verticalHandle) {
        topLeftDrawable = topLeft;
        topRightDrawable = topRight;
        bottomLeftDrawable = bottomLeft;
        bottomRightDrawable = bottomRight;
        horizontalHandleDrawable = horizontalHandle;
        verticalHandleDrawable = verticalHandle;
        topLeftDrawable.setBounds(0, 0, topLeftDrawable.getIntrinsicWidth(), topLeftDrawable.getIntrinsicHeight());
        topRightDrawable.setBounds(0, 0, topRightDrawable.getIntrinsicWidth(), topRightDrawable.getIntrinsicHeight());
        bottomLeftDrawable.setBounds(0, 0, bottomLeftDrawable.getIntrinsicWidth(), bottomLeftDrawable.getIntrinsicHeight());
        bottomRightDrawable.setBounds(0, 0, bottomRightDrawable.getIntrinsicWidth(), bottomRightDrawable.getIntrinsicHeight());
        horizontalHandleDrawable.setBounds(0, 0, horizontalHandleDrawable.getIntrinsicWidth(), horizontalHandleDrawable.getIntrinsicHeight());
        verticalHandleDrawable.setBounds(0, 0, verticalHandleDrawable.getIntrinsicWidth(), verticalHandleDrawable.getIntrinsicHeight());
    }

    /**
     * Builds the four paints: filtered bitmap drawing, a half-transparent black mask (alpha 125 of
     * 255), a faint white 1 dp stroke for the border and grid, and the white shadowed size label.
     */
    private void initPaints() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // 1 is Paint.ANTI_ALIAS_FLAG.
        maskPaint = new Paint(1);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.BLACK);
        maskPaint.setAlpha(125);
        borderPaint = new Paint(1);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setAlpha(77);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dpToPx(1));

        sizeTextPaint = new Paint(1);
        sizeTextPaint.setTextSize(dpToPx(TEXT_SIZE_DP));
        sizeTextPaint.setColor(Color.WHITE);
        sizeTextPaint.setShadowLayer(2, 1, 1, Color.GRAY);
    }

    /**
     * Records the view size and, on the first size change only, fits the image and builds the crop
     * frame; later size changes keep the old imageBounds and cropRect.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        viewWidth = w;
        viewHeight = h;
        if (!isSizeInitialized) {
            initCropRect(false, true);
            isSizeInitialized = true;
        }
    }

    /**
     * Children are not placed by normal layout; layoutCornerViews positions each handle around its
     * anchor point, so this stays empty.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * Handles press, drag and release for one handle view. The handle grows to 1.2 on press and
     * returns on release; movement begins only after the finger leaves the touch slop, and each
     * later move resizes the frame through dragCorner and refreshes the pixel size. Locked mode
     * swallows every event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (touchMode == TouchMode.MODE_LOCK) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.animate().scaleX(1.2f).scaleY(1.2f).setDuration(150L).setListener(null);
                PointF cornerPoint = getCornerTouchPoint(v);
                if (cornerPoint != null) {
                    // Stored in the handle's own coordinates, which is the grab point inside the
                    // handle.
                    cornerPoint.set(event.getX(0), event.getY(0));
                }
                break;
            case MotionEvent.ACTION_UP:
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).setListener(null);
                int cornerIndex = getCornerIndex(v);
                if (cornerIndex != -1) {
                    // Clearing the grab point and the drag flag makes the next press start fresh
                    // and pass the slop again.
                    touchOffsets[cornerIndex].set(0.0f, 0.0f);
                    cornerDragged[cornerIndex] = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                cornerIndex = getCornerIndex(v);
                if (cornerIndex != -1) {
                    // The handle is re-laid out under the finger after each move, so the offset
                    // from the grab point is the movement since the last layout rather than since
                    // the press.
                    float deltaX = event.getX(0) - touchOffsets[cornerIndex].x;
                    float deltaY = event.getY(0) - touchOffsets[cornerIndex].y;
                    int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (cornerDragged[cornerIndex]) {
                        dragCorner(v, deltaX, deltaY);
                        updateCropPixelRect();
                        setIsAdjust(true);
                    } else if (deltaX * deltaX + deltaY * deltaY > touchSlop * touchSlop) {
                        cornerDragged[cornerIndex] = true;
                    }
                }
                if (cornerIndex != -1) {
                    invalidate();
                }
                break;
        }
        return true;
    }

    /**
     * Maps a handle view to its index by identity, or -1 for any other view.
     */
    private int getCornerIndex(View cornerView) {
        int index = -1;
        if (cornerView == cornerViews[0]) {
            index = 0;
        } else if (cornerView == cornerViews[1]) {
            index = 1;
        } else if (cornerView == cornerViews[2]) {
            index = 2;
        } else if (cornerView == cornerViews[3]) {
            index = 3;
        } else if (cornerView == cornerViews[4]) {
            index = 4;
        } else if (cornerView == cornerViews[5]) {
            index = 5;
        } else if (cornerView == cornerViews[6]) {
            index = 6;
        } else if (cornerView == cornerViews[7]) {
            index = 7;
        }
        return index;
    }

    /**
     * Returns the stored grab point for a handle, creating it on first use, or null for a view
     * that is not a handle.
     */
    private PointF getCornerTouchPoint(View cornerView) {
        PointF touchPoint = null;
        int index = getCornerIndex(cornerView);
        if (index != -1) {
            if (touchOffsets[index] == null) {
                touchOffsets[index] = new PointF();
            }
            touchPoint = touchOffsets[index];
        }
        return touchPoint;
    }

    /**
     * Free cropping when either part is zero, such as the (0,0) of MOED_FREE_CUT.
     */
    private boolean isFreeRatio() {
        return cropRatio.x == 0 || cropRatio.y == 0;
    }

    /**
     * Applies a handle's movement (ox, oy) to a copy of cropRect in four steps: cut the step so
     * moved edges stay inside imageBounds, restrict edge handles to one axis or force the fixed
     * aspect, move the edges, then enforce minCropWidth and minCropHeight. The result is committed
     * through layoutCornerViews, which clamps once more and copies it into cropRect.
     */
    private void dragCorner(View cornerView, float ox, float oy) {
        // Rounds each step up to whole pixels, so -0.4 becomes 0 and 0.4 becomes 1.
        ox = (float) Math.ceil(ox);
        oy = (float) Math.ceil(oy);
        boolean isFreeRatio = isFreeRatio();
        RectF originalCropRect = new RectF(cropRect);

        // Keep the dragged handle inside the image bounds. In fixed-ratio mode
        // a corner may only move along its own diagonal.
        if (cornerView == cornerViews[0]) {
            // For the top-left corner a fixed-ratio drag must move both edges the same way
            // (up-left or down-right, ox * oy >= 0); a mixed-sign step would change the aspect, so
            // it is dropped.
            if (ox * oy < 0 && !isFreeRatio) {
                ox = oy = 0;
            }
            // A step that would push the left edge past the image is cut to the remaining gap:
            // left 30 with image left 10 turns a step of -50 into -20.
            if (originalCropRect.left + ox < imageBounds.left) {
                ox = imageBounds.left - cropRect.left;
            }
            if (originalCropRect.top + oy < imageBounds.top) {
                oy = imageBounds.top - cropRect.top;
            }
        } else if (cornerView == cornerViews[1]) {
            // Top-right and bottom-left corners lie on the other diagonal, so there the signs must
            // differ and same-sign steps are dropped in fixed-ratio mode.
            if (ox * oy > 0 && !isFreeRatio) {
                ox = oy = 0;
            }
            if (originalCropRect.right + ox > imageBounds.right) {
                ox = imageBounds.right - cropRect.right;
            }
            if (originalCropRect.top + oy < imageBounds.top) {
                oy = imageBounds.top - cropRect.top;
            }
        } else if (cornerView == cornerViews[2]) {
            if (ox * oy < 0 && !isFreeRatio) {
                ox = oy = 0;
            }
            if (originalCropRect.right + ox > imageBounds.right) {
                ox = imageBounds.right - cropRect.right;
            }
            if (originalCropRect.bottom + oy > imageBounds.bottom) {
                oy = imageBounds.bottom - cropRect.bottom;
            }
        } else if (cornerView == cornerViews[3]) {
            if (ox * oy > 0 && !isFreeRatio) {
                ox = oy = 0;
            }
            if (originalCropRect.left + ox < imageBounds.left) {
                ox = imageBounds.left - cropRect.left;
            }
            if (originalCropRect.bottom + oy > imageBounds.bottom) {
                oy = imageBounds.bottom - cropRect.bottom;
            }
        } else if (cornerView == cornerViews[4]) {
            // Edge handles test only the edge they move; their unused axis is zeroed below in free
            // mode.
            if (originalCropRect.top + oy < imageBounds.top) {
                oy = imageBounds.top - cropRect.top;
            }
        } else if (cornerView == cornerViews[5]) {
            if (originalCropRect.right + ox > imageBounds.right) {
                ox = imageBounds.right - cropRect.right;
            }
        } else if (cornerView == cornerViews[6]) {
            if (originalCropRect.bottom + oy > imageBounds.bottom) {
                oy = imageBounds.bottom - cropRect.bottom;
            }
        } else if (cornerView == cornerViews[7]) {
            if (originalCropRect.left + ox < imageBounds.left) {
                ox = imageBounds.left - cropRect.left;
            }
        }

        // Edge handles move along one axis: top and bottom handles lose their horizontal step,
        // right and left ones their vertical step.
        if (isFreeRatio) {
            if (cornerView == cornerViews[4] || cornerView == cornerViews[6]) {
                ox = 0;
            }
            if (cornerView == cornerViews[5] || cornerView == cornerViews[7]) {
                oy = 0;
            }
        } else {
            // Check whether adjust width or height
            float rectRatio = (float) cropRatio.x / (float) cropRatio.y;
            // Keeps the step on the ratio line: if it is relatively wider than the ratio, ox is
            // rebuilt from |oy|, otherwise oy from |ox|. With 4:3 (1.33), a step of (10, 3) gives
            // 10/3 > 1.33, so ox becomes 1.33 * 3 = 4; a step of (2, 6) makes oy 0.75 * 2 = 1.5. A
            // zero oy makes the quotient infinite, so ox becomes zero as well.
            if (Math.abs(ox / oy) > rectRatio) {
                // 以height为基准
                ox = (ox > 0 ? 1 : -1) * (rectRatio * Math.abs(oy));
            } else {
                // 以width为基准
                oy = (oy > 0 ? 1 : -1) * ((float) cropRatio.y / (float) cropRatio.x * Math.abs(ox));
            }
        }

        // figure out the corner's new position
        if (cornerView == cornerViews[0]) {
            // When the moved corner leaves the frame narrower or shorter than the minimum, the
            // moved edges are pinned to the opposite edges minus the minimum. In fixed-ratio mode
            // both edges are pinned together, since computeMinCropSize derives
            // minCropWidth:minCropHeight from the same ratio.
            originalCropRect.left += ox;
            originalCropRect.top += oy;
            if (isFreeRatio) {
                if (originalCropRect.width() < minCropWidth) {
                    originalCropRect.left = originalCropRect.right - minCropWidth;
                }
                if (originalCropRect.height() < minCropHeight) {
                    originalCropRect.top = originalCropRect.bottom - minCropHeight;
                }
            } else {
                if (originalCropRect.width() < minCropWidth || originalCropRect.height() < minCropHeight) {
                    originalCropRect.left = originalCropRect.right - minCropWidth;
                    originalCropRect.top = originalCropRect.bottom - minCropHeight;
                }
            }
        } else if (cornerView == cornerViews[1]) {
            // Top-right corner, same rules: right is pinned to left plus the minimum width, top to
            // bottom minus the minimum height.
            originalCropRect.right += ox;
            originalCropRect.top += oy;
            if (isFreeRatio) {
                if (originalCropRect.width() < minCropWidth) {
                    originalCropRect.right = originalCropRect.left + minCropWidth;
                }
                if (originalCropRect.height() < minCropHeight) {
                    originalCropRect.top = originalCropRect.bottom - minCropHeight;
                }
            } else {
                if (originalCropRect.width() < minCropWidth || originalCropRect.height() < minCropHeight) {
                    originalCropRect.right = originalCropRect.left + minCropWidth;
                    originalCropRect.top = originalCropRect.bottom - minCropHeight;
                }
            }
        } else if (cornerView == cornerViews[2]) {
            // Bottom-right corner: both moved edges are pinned away from left and top.
            originalCropRect.right += ox;
            originalCropRect.bottom += oy;
            if (isFreeRatio) {
                if (originalCropRect.width() < minCropWidth) {
                    originalCropRect.right = originalCropRect.left + minCropWidth;
                }
                if (originalCropRect.height() < minCropHeight) {
                    originalCropRect.bottom = originalCropRect.top + minCropHeight;
                }
            } else {
                if (originalCropRect.width() < minCropWidth || originalCropRect.height() < minCropHeight) {
                    originalCropRect.right = originalCropRect.left + minCropWidth;
                    originalCropRect.bottom = originalCropRect.top + minCropHeight;
                }
            }
        } else if (cornerView == cornerViews[3]) {
            // Bottom-left corner: left is pinned from right, bottom from top.
            originalCropRect.left += ox;
            originalCropRect.bottom += oy;
            if (isFreeRatio) {
                if (originalCropRect.width() < minCropWidth) {
                    originalCropRect.left = originalCropRect.right - minCropWidth;
                }
                if (originalCropRect.height() < minCropHeight) {
                    originalCropRect.bottom = originalCropRect.top + minCropHeight;
                }
            } else {
                if (originalCropRect.width() < minCropWidth || originalCropRect.height() < minCropHeight) {
                    originalCropRect.left = originalCropRect.right - minCropWidth;
                    originalCropRect.bottom = originalCropRect.top + minCropHeight;
                }
            }
        } else if (cornerView == cornerViews[4]) {
            // Edge handles change a single edge and check only the matching minimum.
            originalCropRect.top += oy;
            if (originalCropRect.height() < minCropHeight) {
                originalCropRect.top = originalCropRect.bottom - minCropHeight;
            }
        } else if (cornerView == cornerViews[5]) {
            originalCropRect.right += ox;
            if (originalCropRect.width() < minCropWidth) {
                originalCropRect.right = originalCropRect.left + minCropWidth;
            }
        } else if (cornerView == cornerViews[6]) {
            originalCropRect.bottom += oy;
            if (originalCropRect.height() < minCropHeight) {
                originalCropRect.bottom = originalCropRect.top + minCropHeight;
            }
        } else if (cornerView == cornerViews[7]) {
            originalCropRect.left += ox;
            if (originalCropRect.width() < minCropWidth) {
                originalCropRect.left = originalCropRect.right - minCropWidth;
            }
        }
        // cropRect was only read above; this call clamps the new frame to the image and writes it
        // back into cropRect.
        layoutCornerViews(originalCropRect);
    }

    /**
     * Handles touches on the view outside the handles: one finger landing inside the frame drags
     * it, and a second finger, when both are inside, switches to pinch scaling around the frame's
     * center. Lifting any finger ends the gesture, so the remaining finger does not resume
     * dragging, and a third finger cancels it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchMode == TouchMode.MODE_LOCK) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchPoint.set(event.getX(), event.getY());
                if (cropRect.contains(lastTouchPoint.x, lastTouchPoint.y)) {
                    touchMode = TouchMode.MODE_DRAG;
                } else {
                    // A press outside the frame leaves nothing to drag.
                    lastTouchPoint.set(0, 0);
                    touchMode = TouchMode.MODE_NONE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TouchMode.MODE_DRAG) {
                    moveCropRect(event);
                } else if (touchMode == TouchMode.MODE_SCALE) {
                    scaleCropRect(event);
                    // The pixel rect is refreshed after scaling only; a plain drag leaves it as it
                    // was.
                    updateCropPixelRect();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                lastTouchPoint.set(0, 0);
                initialPointerDistance = 0;
                touchMode = TouchMode.MODE_NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    firstPointer.set(event.getX(0), event.getY(0));
                    secondPointer.set(event.getX(1), event.getY(1));
                    if (cropRect.contains(firstPointer.x, firstPointer.y) && cropRect.contains(secondPointer.x, secondPointer.y)) {
                        scaleStartRect.set(cropRect);
                        // The distance at this moment is the reference the scale factor grows or
                        // shrinks from.
                        initialPointerDistance = distanceBetween(firstPointer, secondPointer);
                        touchMode = TouchMode.MODE_SCALE;
                    } else {
                        touchMode = TouchMode.MODE_NONE;
                    }
                } else {
                    touchMode = TouchMode.MODE_NONE;
                    initialPointerDistance = 0;
                    lastTouchPoint.set(0, 0);
                }
                break;
        }
        return true;
    }

    /**
     * Shifts the frame by the finger's movement since the last event, then slides it back inside
     * imageBounds without changing its size: a frame spanning 10..110 moved by -30 lands at
     * -20..80 and is pushed back to 0..100 when the image starts at 0.
     */
    private void moveCropRect(MotionEvent event) {
        // Truncating to whole pixels drops the fraction, and since lastTouchPoint takes the exact
        // position afterwards, that fraction is not carried into the next move.
        int ox = (int) (event.getX() - lastTouchPoint.x);
        int oy = (int) (event.getY() - lastTouchPoint.y);
        // Any nonzero step counts as the start of an adjustment for the listener.
        if (ox != 0 || oy != 0) {
            setIsAdjust(true);
        }
        cropRect.offset(ox, oy);
        float moveWidth = cropRect.left;
        float moveHeight = cropRect.top;
        float moveRight = cropRect.right;
        float moveBottom = cropRect.bottom;
        // The frame is rebuilt from the edge that was put back on the image plus the frame's width
        // or height, so its size is preserved.
        if (cropRect.left < imageBounds.left) {
            moveWidth = imageBounds.left;
            moveRight = moveWidth + cropRect.width();
        } else if (cropRect.right > imageBounds.right) {
            moveRight = imageBounds.right;
            moveWidth = moveRight - cropRect.width();
        }
        if (cropRect.top < imageBounds.top) {
            moveHeight = imageBounds.top;
            moveBottom = moveHeight + cropRect.height();
        } else if (cropRect.bottom > imageBounds.bottom) {
            moveBottom = imageBounds.bottom;
            moveHeight = moveBottom - cropRect.height();
        }
        cropRect.set(moveWidth, moveHeight, moveRight, moveBottom);
        layoutCornerViews(cropRect);
        lastTouchPoint.set(event.getX(), event.getY());
    }

    /**
     * Rescales the frame about the center it had when the pinch began. The factor grows linearly
     * with the change in finger distance, 0.002 per pixel, so spreading the fingers 100 px further
     * apart gives 1.2 and bringing them 100 px closer gives 0.8.
     */
    private void scaleCropRect(MotionEvent event) {
        RectF anchorRect = new RectF();
        firstPointer.set(event.getX(0), event.getY(0));
        secondPointer.set(event.getX(1), event.getY(1));
        float scale = 1.0f + (distanceBetween(firstPointer, secondPointer) - initialPointerDistance) * 0.002f;

        if (scale > 1.0f) {
            // The scaled rect must stay inside the image bounds around its
            // current center.
            float maxScale = 1.0f;

            float centerX = scaleStartRect.centerX();
            float centerY = scaleStartRect.centerY();

            // Largest half-size that fits around the center; the nearer image edge on each axis
            // limits it.
            float halfWidth = Math.min(centerX - imageBounds.left, imageBounds.right - centerX);

            float halfHeight = Math.min(centerY - imageBounds.top, imageBounds.bottom - centerY);

            // With center x 300 in an image spanning 0..500 the half width is 200, so a start
            // width of 200 allows 2.0; the smaller of the width and height limits wins.
            maxScale = Math.min(halfWidth * 2.0f / scaleStartRect.width(), halfHeight * 2.0f / scaleStartRect.height());

            // Limit to max scale.
            if (scale > maxScale) {
                scale = maxScale;
            }
        } else {
            // Make sure the crop rectangle doesn't become too small.
            float newWidth = scaleStartRect.width() * scale;
            float newHeight = scaleStartRect.height() * scale;
            if (newWidth < minCropWidth || newHeight < minCropHeight) {
                // When shrinking would break a minimum, the factor is raised just enough to meet
                // the binding one: a frame relatively narrower than the minimum aspect reaches
                // minCropWidth first, otherwise minCropHeight.
                if (scaleStartRect.width() / scaleStartRect.height() < minCropWidth / minCropHeight) {
                    // Don't let the crop rect become thinner than minimum width
                    scale = minCropWidth / scaleStartRect.width();
                } else {
                    // Don't let the crop rect become shorter than minimum
                    // height.
                    scale = minCropHeight / scaleStartRect.height();
                }
            }
        }

        // Build the new rect around the center of the start rect.
        float halfNewWidth = (float) Math.floor(scaleStartRect.width() * scale / 2.0);
        float halfNewHeight = (float) Math.floor(scale * scaleStartRect.height() / 2.0);
        anchorRect.set(scaleStartRect.centerX(), scaleStartRect.centerY(), scaleStartRect.centerX(), scaleStartRect.centerY());
        anchorRect.inset(-halfNewWidth, -halfNewHeight);
        // Flooring can leave the frame a pixel under the minimum, so any shortfall is split evenly
        // between both sides.
        float deltaWidth = minCropWidth - anchorRect.width();
        float deltaHeight = minCropHeight - anchorRect.height();
        if (deltaWidth > 0) {
            anchorRect.left -= deltaWidth / 2F;
            anchorRect.right += deltaWidth / 2F;
        }
        if (deltaHeight > 0) {
            anchorRect.top -= deltaHeight / 2F;
            anchorRect.bottom += deltaHeight / 2F;
        }
        // Only an actual change of the frame notifies the listener.
        if (!scaleStartRect.equals(anchorRect)) {
            setIsAdjust(true);
        }
        layoutCornerViews(anchorRect);
    }

    private float distanceBetween(PointF first, PointF second) {
        float dx = first.x - second.x;
        float dy = first.y - second.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Stores the bitmap with free cropping; see setTargetBitmapWithRatio for when it takes effect.
     */
    public void setTargetBitmap(Bitmap bitmap) {
        setTargetBitmapWithMode(bitmap, CutMode.MOED_FREE_CUT);
    }

    /**
     * Stores the bitmap, its pixel bounds and the aspect parts; a null or recycled bitmap is
     * ignored and leaves the previous state. It does not refit the image or rebuild the frame:
     * that happens only on the first size change or in resetCrop.
     */
    public void setTargetBitmapWithRatio(Bitmap bitmap, int cutWidth, int cutHeight) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        targetBitmap = bitmap;
        bitmapRect = new Rect(0, 0, targetBitmap.getWidth(), targetBitmap.getHeight());
        cropRatio.set(cutWidth, cutHeight);
    }

    /**
     * getRatioPoint runs before the new bitmap is stored, so MODE_ORIGINAL takes its parts from
     * the bitmapRect already held.
     */
    public void setTargetBitmapWithMode(Bitmap bitmap, CutMode cutMode) {
        Point cutPoint = getRatioPoint(cutMode);
        setTargetBitmapWithRatio(bitmap, cutPoint.x, cutPoint.y);
    }

    /**
     * Scale from bitmap pixels to output pixels, used by every minimum-length check and by the
     * size label; zero or negative values are ignored.
     */
    public void setDisplayRatio(float dr) {
        if (dr > 0) {
            displayRatio = dr;
        }
    }

    /**
     * 设置当前裁剪框
     */
    public void setCropSelectedRectF(RectF selectedRectF) {
        // The values are copied without clamping or moving the handles. Before the first size
        // change initCropRect reads them as bitmap pixels and keeps them only if they lie inside
        // the bitmap.
        if (selectedRectF != null) {
            cropRect.set(selectedRectF);
        }
    }

    /**
     * 获取当前裁剪的framerect
     *
     * @return framerect
     */
    public RectF getCropSelectedRectF() {
        RectF newDraw = new RectF();
        // Reset first so that, if imageMatrix cannot be inverted, the mapping is identity rather
        // than a stale inverse.
        inverseMatrix.reset();
        imageMatrix.invert(inverseMatrix);
        // Maps the view-space frame back to bitmap pixels: with the image scaled by 0.5 and
        // shifted 20 px right, a left edge at 70 becomes 100.
        inverseMatrix.mapRect(newDraw, cropRect);
        return newDraw;
    }


    /**
     * Expresses cropRect as fractions of imageBounds, 0 at the image's left or top and 1 at its
     * right or bottom; an image 400 wide starting at 20 with crop left 120 gives 0.25. The shared
     * cropRectRatio field is returned and overwritten by the next call, including the one inside
     * updateCropPixelRect.
     */
    public RectF getCropSelectedRectFRatio() {
        cropRectRatio.setEmpty();
        cropRectRatio.left = (cropRect.left - imageBounds.left) / imageBounds.width();
        cropRectRatio.top = (cropRect.top - imageBounds.top) / imageBounds.height();
        cropRectRatio.right = (cropRect.right - imageBounds.left) / imageBounds.width();
        cropRectRatio.bottom = (cropRect.bottom - imageBounds.top) / imageBounds.height();
        return cropRectRatio;
    }

    public boolean isLocked() {
        return (touchMode == TouchMode.MODE_LOCK);
    }

    /**
     * Lock mode makes both touch paths swallow events and makes switchCropRate return false;
     * initCropRect also locks when the whole image is under the minimum.
     */
    public void lockCrop() {
        touchMode = TouchMode.MODE_LOCK;
    }

    /**
     * Setting MODE_NONE also ends any drag or pinch in progress.
     */
    public void unlockCrop() {
        touchMode = TouchMode.MODE_NONE;
    }

    /**
     * Can only raise the limit: with the default 80, passing 50 keeps 80 and passing 120 sets 120.
     * The new value applies from the next minimum-size computation.
     */
    public void setMinimumCropLength(int minimumLength) {
        if (minimumCropLength < minimumLength) {
            minimumCropLength = minimumLength;
        }
    }

    /**
     * 设置监听：裁剪区域小于最小尺寸时回调，由UI提示
     */
    public void setOnEditCropViewErrorListener(OnEditCropViewErrorListener listener) {
        errorListener = listener;
    }

    /**
     * 添加裁剪手势动作监听
     */
    public void setOnViewEditCutTouchListener(OnCutTouchListener listener) {
        try {
            cutTouchListener = listener;
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
    }

    /**
     * Changes the aspect at run time. A zero part switches to free cropping on the current frame;
     * otherwise the largest centered rectangle of that aspect in the bitmap is chosen and the
     * frame animates to it. Returns false when locked, not yet sized, or when that rectangle would
     * be under minimumCropLength output pixels, in which case the error listener is told; it
     * throws when no bitmap was stored.
     */
    public boolean switchCropRate(int width, int height) {
        if (bitmapRect == null || bitmapRect.isEmpty()) {
            throw new RuntimeException("Please call method setTargetBitmap before switchCropRate!");
        }
        if (touchMode == TouchMode.MODE_LOCK || viewWidth == 0 || viewHeight == 0) {
            return false;
        }

        if (width == 0 || height == 0) {
            // Free mode keeps the frame and only recomputes the minimums and relays the handles,
            // which shows the edge handles again when both parts are zero.
            applyCropRatio(width, height);
            layoutCornerViews(cropRect);
        } else {
            Rect ratioRect = calcRatioRect(bitmapRect, width, height);
            // A 100x400 bitmap asked for 1:1 gives a 100x100 rectangle; at displayRatio 0.5 that
            // is 50 output pixels, under the default 80, so the switch is refused.
            if (minimumCropLength != 0 && ((ratioRect.width() * displayRatio) < minimumCropLength || (ratioRect.height() * displayRatio) < minimumCropLength)) {
                if (errorListener != null) {
                    errorListener.onMinimumLengthReached();
                }
                return false;
            }
            // The old frame is kept as the animation start; cropRect is set to the target here,
            // then overwritten each frame with the interpolated frame until the animation ends on
            // the target.
            previousCropRect.set(cropRect);
            cropRect.set(ratioRect);
            // The target is computed in bitmap pixels and mapped into view pixels.
            imageMatrix.mapRect(cropRect);
            applyCropRatio(width, height);
            startAnimation(previousCropRect, cropRect);
            invalidate();
        }
        return true;
    }

    /**
     * Stores the aspect, recomputes the minimum crop size for it and refreshes the pixel size.
     */
    private void applyCropRatio(int width, int height) {
        cropRatio.x = width;
        cropRatio.y = height;
        computeMinCropSize(width, height);
        updateCropPixelRect();
    }

    /**
     * Clears all geometry and the size label, sets the aspect to point when defaltRatio is true
     * (point must then be non-null) or to free otherwise, unlocks, and rebuilds the fit and the
     * frame from the stored bitmap. With defaltRatio the starting frame is the whole bitmap. It
     * also clears the adjusting flag so the next change fires onAdjustStart again.
     */
    public void resetCrop(final boolean defaltRatio, Point point) {
        if (imageMatrix != null) {
            imageMatrix.reset();
        }
        if (inverseMatrix != null) {
            inverseMatrix.reset();
        }
        if (imageBounds != null) {
            imageBounds.setEmpty();
        }
        if (cropRect != null) {
            cropRect.setEmpty();
        }
        if (scaleStartRect != null) {
            scaleStartRect.setEmpty();
        }
        if (cropRectRatio != null) {
            cropRectRatio.setEmpty();
        }
        if (cropPixelRect != null) {
            cropPixelRect.setEmpty();
        }
        sizeText = "";
        if (sizeTextBounds != null) {
            sizeTextBounds.setEmpty();
        }
        if (cropRatio != null) {
            if (defaltRatio) {
                cropRatio.set(point.x, point.y);
            } else {
                cropRatio.set(0, 0);
            }
        }

        unlockCrop();
        // cropRect was emptied above, so initCropRect builds a fresh frame; it may lock again if
        // the image is under the minimum size.
        initCropRect(defaltRatio, false);
        setIsAdjust(false);
    }

    /**
     * 获取当前裁剪比例
     */
    public Point getCropRatio() {
        // A copy, so callers cannot change the stored aspect through it.
        Point point = new Point(0, 0);
        if (cropRatio != null) {
            point.set(cropRatio.x, cropRatio.y);
        }
        return point;
    }

    /**
     * Largest rectangle of aspect width:height centered in container, with sizes rounded to whole
     * pixels. For a 400x300 container and 1:1, 400/300 exceeds 1, so the width is cut to 300 and
     * the result is (50, 0, 350, 300).
     */
    private Rect calcRatioRect(Rect container, int width, int height) {
        final float ratio = width * 1.0f / height;
        float w = container.width();
        float h = container.height();
        // A container relatively narrower than the target keeps its width and derives the height;
        // otherwise it keeps its height and derives the width.
        if (w * 1.0f / h < ratio) {
            h = (int) (w / ratio + 0.5f);
        } else {
            w = (int) (h * ratio + 0.5f);
        }
        // Rounding can exceed the container by a pixel, so each side is capped.
        w = w > container.width() ? container.width() : w;
        h = h > container.height() ? container.height() : h;
        RectF ratioRectF = new RectF();
        ratioRectF.left = container.centerX();
        ratioRectF.top = container.centerY();
        ratioRectF.right = ratioRectF.left;
        ratioRectF.bottom = ratioRectF.top;
        ratioRectF.inset(-w / 2.0f, -h / 2.0f);
        Rect rect = new Rect();
        ratioRectF.round(rect);
        return rect;
    }

    /**
     * Same as calcRatioRect with a preset's parts; MODE_ORIGINAL on the bitmap's own rect yields
     * the whole bitmap.
     */
    private Rect calcModeRect(Rect container, CutMode cutMode) {
        Point cutPoint = getRatioPoint(cutMode);
        return calcRatioRect(container, cutPoint.x, cutPoint.y);
    }

    /**
     * Derives minCropWidth and minCropHeight in view pixels. The base is twice the top-left
     * handle's size; if that base is under minimumCropLength in output pixels it is enlarged to
     * match, capped to the image, then shaped to the aspect by keeping the base on the shorter
     * side and deriving the other. Needs bitmapRect and imageBounds from initCropRect.
     */
    private void computeMinCropSize(float crpratio_x, float crpratio_y) {
        // Free cropping is treated as 1:1, so both minimums become the smaller base.
        if (crpratio_x == 0 || crpratio_y == 0) {
            crpratio_x = crpratio_y = 1.0f;
        }
        float precomputedWidth = topLeftDrawable.getIntrinsicWidth() * 2;
        float precomputedHeight = topLeftDrawable.getIntrinsicHeight() * 2;

        if (minimumCropLength != 0) {
            // Base size converted to output pixels: divided by the image's view width it is a
            // fraction of the bitmap, times its width and displayRatio. A 60 px base on a 500 px
            // wide view of a 1000 px bitmap at ratio 1 is 120 output pixels.
            int screenWidth = (int) ((bitmapRect.width() * displayRatio * (precomputedWidth / imageBounds.width())) + 0.5f);
            int screenHeight = (int) ((bitmapRect.height() * displayRatio * (precomputedHeight / imageBounds.height())) + 0.5f);
            if (screenWidth < minimumCropLength) {
                // Inverse conversion: 80 output pixels of a 1000 px bitmap shown 500 px wide need
                // 40 view pixels.
                precomputedWidth = (minimumCropLength / (bitmapRect.width() * displayRatio)) * imageBounds.width();
            }
            if (screenHeight < minimumCropLength) {
                precomputedHeight = (minimumCropLength / (bitmapRect.height() * displayRatio)) * imageBounds.height();
            }
        }

        final float maxWidth = imageBounds.width(), maxHeight = imageBounds.height();
        if (precomputedWidth > maxWidth) {
            precomputedWidth = maxWidth;
        }
        if (precomputedHeight > maxHeight) {
            precomputedHeight = maxHeight;
        }

        if (crpratio_x == crpratio_y) {
            minCropWidth = minCropHeight = Math.min(precomputedWidth, precomputedHeight);
        } else if (crpratio_x > crpratio_y) {
            minCropHeight = precomputedHeight;
            minCropWidth = minCropHeight * (crpratio_x / crpratio_y);
        } else {
            minCropWidth = precomputedWidth;
            minCropHeight = minCropWidth * (crpratio_y / crpratio_x);
        }

        // Deriving one side from the other can exceed the image, so both are capped again.
        if (minCropWidth > maxWidth) {
            minCropWidth = maxWidth;
        }
        if (minCropHeight > maxHeight) {
            minCropHeight = maxHeight;
        }
    }

    /**
     * Fits the bitmap into the view, centered and scaled without distortion, to get imageMatrix
     * and imageBounds, then builds the starting frame in bitmap pixels and maps it to the view.
     * defaltRatio picks the whole bitmap, a set aspect picks the largest centered rectangle of it,
     * and free mode starts from a centered square; any choice under the minimum output length
     * falls back to the whole bitmap. Returns at once when no bitmap is stored.
     */
    private void initCropRect(boolean defaltRatio, boolean isInitialize) {
        if (bitmapRect == null || bitmapRect.isEmpty()) {
            return;
        }

        RectF drawRct = new RectF(bitmapRect);
        imageMatrix.setRectToRect(drawRct, new RectF(padding, padding, viewWidth - padding, viewHeight - padding), Matrix.ScaleToFit.CENTER);
        imageMatrix.mapRect(imageBounds, drawRct);

        // A non-empty cropRect here was set through setCropSelectedRectF and is read as bitmap
        // pixels; it is kept only if it lies inside the bitmap.
        if (cropRect.isEmpty() || !drawRct.contains(cropRect)) {
            Rect ratioRect = null;
            if (defaltRatio) {
                // The minimums depend on the size of imageBounds, which is mapped just above.
                computeMinCropSize(cropRatio.x, cropRatio.y);
                ratioRect = calcModeRect(bitmapRect, CutMode.MODE_ORIGINAL);
            } else {
                if (cropRatio.x != 0 || cropRatio.y != 0) {
                    computeMinCropSize(cropRatio.x, cropRatio.y);
                    ratioRect = calcRatioRect(bitmapRect, cropRatio.x, cropRatio.y);
                } else {
                    computeMinCropSize(cropRatio.x, cropRatio.y);
                    ratioRect = calcModeRect(bitmapRect, CutMode.MOED_1_1);
                }

            }
            if (minimumCropLength != 0 && ((ratioRect.width() * displayRatio) < minimumCropLength || (ratioRect.height() * displayRatio) < minimumCropLength)) {
                ratioRect = calcModeRect(bitmapRect, CutMode.MODE_ORIGINAL);
            }
            cropRect.set(ratioRect);
        }
        imageMatrix.mapRect(cropRect);

        // An image no larger than minimumCropLength output pixels on both sides cannot be cropped:
        // the whole image is selected and editing is locked. Only the first initialization reports
        // this to the listener; a reset does so silently.
        if ((drawRct.width() * displayRatio) <= minimumCropLength && (drawRct.height() * displayRatio) <= minimumCropLength) {
            isAtMinimumSize = true;
            cropRect.set(imageBounds);
            lockCrop();
            if (isInitialize && errorListener != null) {
                errorListener.onMinimumLengthReached();
            }
        }
        // Pixel size first, then the handles; layoutCornerViews also writes the clamped frame back
        // into cropRect.
        updateCropPixelRect();
        layoutCornerViews(cropRect);
    }

    /**
     * Converts cropRect to output pixels by scaling its fractions of the image by the bitmap size
     * and displayRatio, rounding half up; fractions 0.25..0.75 of a 1000 px wide bitmap at ratio 2
     * give 500..1500, a label width of 1000.
     */
    private void updateCropPixelRect() {
        RectF selectedRatioRect = getCropSelectedRectFRatio();
        cropPixelRect.setEmpty();
        cropPixelRect.left = (int) (selectedRatioRect.left * bitmapRect.width() * displayRatio + 0.5f);
        cropPixelRect.top = (int) (selectedRatioRect.top * bitmapRect.height() * displayRatio + 0.5f);
        cropPixelRect.right = (int) (selectedRatioRect.right * bitmapRect.width() * displayRatio + 0.5f);
        cropPixelRect.bottom = (int) (selectedRatioRect.bottom * bitmapRect.height() * displayRatio + 0.5f);
    }

    /**
     * Commits a frame: clamps it in place to imageBounds (the caller's object is changed), centers
     * each handle on its anchor point at the handle image's size, hides the edge handles when an
     * aspect is set, and copies the result into cropRect. Every crop change passes through here.
     */
    private void layoutCornerViews(RectF rect) {
        if (rect.left < imageBounds.left) {
            rect.left = imageBounds.left;
        }
        if (rect.top < imageBounds.top) {
            rect.top = imageBounds.top;
        }
        if (rect.right > imageBounds.right) {
            rect.right = imageBounds.right;
        }
        if (rect.bottom > imageBounds.bottom) {
            rect.bottom = imageBounds.bottom;
        }

        // Anchor points as x,y pairs in handle index order: four corners clockwise from top-left,
        // then the top, right, bottom and left midpoints.
        final float[] viewCornerPoints = {
                rect.left, rect.top,
                rect.right, rect.top,
                rect.right, rect.bottom,
                rect.left, rect.bottom,
                rect.centerX(), rect.top,
                rect.right, rect.centerY(),
                rect.centerX(), rect.bottom,
                rect.left, rect.centerY()
        };

        Rect bounds = new Rect();
        int pointIndex = 0;
        int index = 0;
        while (index < cornerViews.length) {
            bounds.left = (int) viewCornerPoints[pointIndex];
            bounds.top = (int) viewCornerPoints[pointIndex + 1];
            bounds.right = bounds.left;
            bounds.bottom = bounds.top;
            // Grows the zero-size rect by half the image size on each side: a 40x40 handle at
            // (100, 50) spans 80..120 by 30..70.
            bounds.inset(-(cornerViews[index].getDrawable().getIntrinsicWidth() >> 1), -(cornerViews[index].getDrawable().getIntrinsicHeight() >> 1));
            // Every handle is first shown and enabled, so switching back to free cropping brings
            // the edge handles back.
            cornerViews[index].setVisibility(View.VISIBLE);
            cornerViews[index].setEnabled(true);
            cornerViews[index].layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
            bounds.setEmpty();
            index++;
            pointIndex += 2;
        }

        // In fixed-ratio mode the edge midpoint handles are hidden.
        if (cropRatio.x != 0 || cropRatio.y != 0) {
            for (int i = 4; i < cornerViews.length; ++i) {
                cornerViews[i].setEnabled(false);
                cornerViews[i].setVisibility(View.GONE);
            }
        }

        cropRect.set(rect);
    }

    /**
     * Draws in order: the bitmap fitted into imageBounds, a dark mask over the image outside the
     * frame, the frame with its rule-of-thirds grid, and the WxH output size centered in the
     * frame. During a ratio switch the frame is interpolated from the elapsed time and redrawn
     * every frame until it reaches its target.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Clears the canvas to fully transparent before drawing.
        canvas.drawColor(0);
        if (targetBitmap == null || targetBitmap.isRecycled()) {
            return;
        }

        canvas.save();

        canvas.drawBitmap(targetBitmap, bitmapRect, imageBounds, bitmapPaint);

        if (isAnimating) {
            long nowTime = System.currentTimeMillis() - animStartTime;
            // Past the duration the frame snaps exactly to the target, so rounding in the
            // per-millisecond steps never leaves it short.
            if (nowTime > animDuration) {
                animatedRect.set(animEndRect);
                layoutCornerViews(animEndRect);
                endAnimation();
            } else {
                // Linear interpolation: a left edge moving from 100 to 40 over 300 ms has speed
                // -0.2 px/ms, so at 150 ms it is at 70.
                animatedRect.left = animStartRect.left + (nowTime * animSpeeds[0]);
                animatedRect.right = animStartRect.right + (nowTime * animSpeeds[1]);
                animatedRect.top = animStartRect.top + (nowTime * animSpeeds[2]);
                animatedRect.bottom = animStartRect.bottom + (nowTime * animSpeeds[3]);
                layoutCornerViews(animatedRect);
            }
        } else {
            animatedRect.set(cropRect);
        }

        maskPath.reset();
        // Outer rect counter-clockwise, inner clockwise: under the default non-zero fill rule
        // their windings cancel inside the frame, so only the image around it is darkened.
        maskPath.addRect(imageBounds, Path.Direction.CCW);
        maskPath.addRect(animatedRect, Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);

        canvas.drawRect(cropRect, borderPaint);

        // One third of the frame's width and height; two lines per axis divide it into a 3x3 grid.
        float centerX = cropRect.width() / 3.0f, centerY = cropRect.height() / 3.0f;
        float left = cropRect.left, top = cropRect.top, right = cropRect.right, bottom = cropRect.bottom;
        canvas.drawLine(left, top + centerY, right, top + centerY, borderPaint);
        canvas.drawLine(left, top + centerY * 2, right, top + centerY * 2, borderPaint);
        canvas.drawLine(left + centerX, top, left + centerX, bottom, borderPaint);
        canvas.drawLine(left + centerX * 2, top, left + centerX * 2, bottom, borderPaint);

        if (!isAnimating) {
            // The label shows cropPixelRect, such as 1000x750, and is hidden while animating.
            sizeText = cropPixelRect.width() + "x" + cropPixelRect.height();
            sizeTextBounds.setEmpty();
            sizeTextPaint.getTextBounds(sizeText, 0, sizeText.length(), sizeTextBounds);
            float textLeft = cropRect.left + (cropRect.width() - sizeTextBounds.width()) / 2.0f;
            // The baseline sits half the text height below the frame's center, which centers the
            // glyph bounds vertically.
            float textBom = cropRect.top + (cropRect.height() + sizeTextBounds.height()) / 2.0f;
            canvas.drawText(sizeText, textLeft, textBom, sizeTextPaint);
        } else {
            // Requests the next frame so the animation keeps running without a timer.
            invalidate();
        }
        canvas.restore();
        super.onDraw(canvas);
    }

    /**
     * Preset to width:height parts; MOED_FREE_CUT gives (0,0) and MODE_ORIGINAL the stored
     * bitmap's own size, which requires bitmapRect to be set.
     */
    private Point getRatioPoint(CutMode cutMode) {
        Point ratioPoint = new Point(0, 0);
        switch (cutMode) {
            case MODE_ORIGINAL:
                ratioPoint.set(bitmapRect.width(), bitmapRect.height());
                break;
            case MOED_FREE_CUT:
                ratioPoint.set(0, 0);
                break;
            case MOED_1_1:
                ratioPoint.set(1, 1);
                break;
            case MOED_2_3:
                ratioPoint.set(2, 3);
                break;
            case MOED_3_2:
                ratioPoint.set(3, 2);
                break;
            case MOED_3_4:
                ratioPoint.set(3, 4);
                break;
            case MOED_4_3:
                ratioPoint.set(4, 3);
                break;
            case MOED_9_16:
                ratioPoint.set(9, 16);
                break;
            case MOED_16_9:
                ratioPoint.set(16, 9);
                break;
        }
        return ratioPoint;
    }

    /**
     * Density-scaled pixels rounded to nearest: 15 dp at density 3 is 45 px.
     */
    protected int dpToPx(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (scale * dp + 0.5f);
    }

    /**
     * MODE_LOCK blocks both touch paths until unlockCrop or resetCrop.
     */
    private enum TouchMode {
        MODE_NONE, MODE_DRAG, MODE_SCALE, MODE_LOCK;
    }

    /**
     * Fires onAdjustStart only on a change from not adjusting to adjusting; only resetCrop clears
     * the flag, so the callback fires at most once between resets.
     */
    private void setIsAdjust(boolean isadjust) {
        if (isadjust && !isAdjusting) {
            if (cutTouchListener != null) {
                cutTouchListener.onAdjustStart();
            }
        }
        isAdjusting = isadjust;
    }

    /**
     * 返回裁剪区域大小
     *
     * @return 裁剪区域大小
     */
    public RectF getRealRect() {
        // Maps cropRect back to bitmap pixels through mapRectByMatrix and raises a negative left
        // or top to zero.
        Matrix matrixs = new Matrix();
        imageMatrix.invert(matrixs);
        RectF rect = new RectF();
        rect = mapRectByMatrix(matrixs, cropRect);

        if (rect.left < 0) {
            rect.left = 0;
        }
        if (rect.top < 0) {
            rect.top = 0;
        }
        return rect;
    }

    /**
     * 矩形，由matrix转化 (执行X*MATRIX)
     */
    private RectF mapRectByMatrix(final Matrix m, final RectF r) {

        // getValues fills row-major order, so value[0], value[2], value[4] and value[5] are scale
        // x, translate x, scale y and translate y; for the scale-and-translate matrices built by
        // setRectToRect value[1] and value[3] are zero, leaving each edge as edge * scale +
        // translate.
        float[] value = new float[9];
        m.getValues(value);//获得矩阵中的九个值

        return new RectF(r.left * value[0] + r.left * value[1] + 1.0f * value[2],
                r.top * value[3] + r.top * value[4] + 1.0f * value[5],
                r.right * value[0] + r.right * value[1] + 1.0f * value[2],
                r.bottom * value[3] + r.bottom * value[4] + 1.0f * value[5]);
    }

    /**
     * Records both frames and the start time and derives per-edge speeds; onDraw does the
     * stepping.
     */
    private void startAnimation(RectF startRect, RectF endRect) {
        animStartRect.set(startRect);
        animEndRect.set(endRect);
        isAnimating = true;
        animStartTime = System.currentTimeMillis();
        computeAnimSpeed();
    }

    /**
     * Returns to normal drawing and tells the touch listener that the animation ended.
     */
    private void endAnimation() {
        isAnimating = false;
        animStartTime = -1;
        animEndRect.setEmpty();
        animEndRect.setEmpty();

        if (cutTouchListener != null) {
            cutTouchListener.onAnimationEnd();
        }
    }

    /**
     * Picks a duration from how much the frame changes size relative to the screen width, then
     * divides each edge's travel by it. On a 1080 px screen a width or height change over 540 px
     * takes 600 ms, a width change over 360 px 400 ms, over 270 px 300 ms, otherwise 200 ms. With
     * an empty start or end frame it returns early, leaving the duration and speeds of the
     * previous animation.
     */
    private void computeAnimSpeed() {
        if (animStartRect == null || animStartRect.isEmpty() || animEndRect == null || animEndRect.isEmpty()) {
            return;
        }
        float deltaWidth = Math.abs(animEndRect.width() - animStartRect.width());
        float deltaHeight = Math.abs(animEndRect.height() - animStartRect.height());
        int screenWidth = DensityUtil.getScreenWidth();
        if (deltaWidth > (screenWidth / 2) || deltaHeight > (screenWidth / 2)) {
            animDuration = 600;
        } else if (deltaWidth > (screenWidth / 3)) {
            animDuration = 400;
        } else if (deltaWidth > (screenWidth / 4)) {
            animDuration = 300;
        } else {
            animDuration = 200;
        }
        animSpeeds[0] = (animEndRect.left - animStartRect.left) / animDuration;
        animSpeeds[1] = (animEndRect.right - animStartRect.right) / animDuration;
        animSpeeds[2] = (animEndRect.top - animStartRect.top) / animDuration;
        animSpeeds[3] = (animEndRect.bottom - animStartRect.bottom) / animDuration;
    }

    /**
     * Receives the minimum-size notice from switchCropRate and from the first initCropRect.
     */
    public interface OnEditCropViewErrorListener {

        public void onMinimumLengthReached();
    }

    /**
     * onAdjustStart comes from setIsAdjust, onAnimationEnd from endAnimation after a ratio switch.
     */
    public interface OnCutTouchListener {

        public void onAnimationEnd();

        public void onAdjustStart();
    }
}
