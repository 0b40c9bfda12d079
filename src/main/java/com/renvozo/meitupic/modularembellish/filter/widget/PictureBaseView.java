/*
 * Displays a bitmap through one Matrix, bitmapMatrix. The matrix is fitted to the view when the
 * size changes or when a bitmap is set with resize. Pinch gestures change it in handleMultiTouch,
 * and adjustToBounds pulls it back into bounds. For bounce-back, startAnimation applies the final
 * transform to bitmapMatrix at once, while drawAnimated redraws each frame, interpolating from
 * animStartMatrix toward that transform over animDuration ms. Before handleMultiTouch, callers
 * must set touchMode, savedMatrix, midPoint and lastDistance. syncMatrixValues must run before
 * adjustToBounds, which reads the values it fills. A watermark bitmap can be drawn on top, mapped
 * through the same matrix.
 */
package com.renvozo.meitupic.modularembellish.filter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renvozo.common.R;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;

public class PictureBaseView extends View {
    private final String TAG = PictureBaseView.class.getName();

    protected boolean touchEnabled = true;
    /**
     * Vertical margin in pixels that adjustToBounds keeps at the top and bottom when it snaps the
     * edges of a large image back into place.
     */
    public int heightDiff;
    public float baseWidth;// 初始时见到的宽度
    public boolean fitByWidth = true;// 通过宽度来适应的图片
    public boolean allowZoomIn = true;// 在点满屏幕的情况下，是否还可以放大
    /**
     * When true and the bitmap is not square, fitBitmap fills the view rather than fitting inside
     * it.
     */
    public boolean fitDecoretion;
    public int viewWidth;// 该视图的宽度
    public int viewHeight;
    /**
     * Scale chosen by fitBitmap; handleMultiTouch measures its pinch floor against it.
     */
    public float fitScale;
    private boolean layoutPending;

    protected Bitmap scaledWaterMarker;
    protected Paint filterPaint;

    public float currentX;
    public float currentY;
    /**
     * syncMatrixValues recomputes this as the centered position, so it is negative once the scaled
     * image is wider than the view; adjustToBounds branches on its sign.
     */
    public float offsetX;// 图片左边距容器左边的距离
    public float offsetY;// 图片上边到容器上边的距离
    public float scaledWidth;// 适应后图片的宽度
    public float scaledHeight;// 适应后图片的高度
    public float currentScale = 1;// 当前的放大倍数
    /**
     * fitBitmap raises this to fitScale when fitting needs more than 50.
     */
    public float maxScale = 50;

    /**
     * Touch modes. handleMultiTouch acts only on STATE_ZOOM and STATE_MULTI.
     */
    public final int STATE_NONE = 0;
    public final int STATE_SINGLE = 1;
    public final int STATE_ZOOM = 2;
    public final int STATE_MULTI = 3;
    public int touchMode = STATE_NONE;// 触摸模式

    // 双击事件控制参数
    public long lastTapTime = -1;
    public long previousTapTime = -1;
    public long doubleTapInterval = 300;
    public int tapCount;

    public TouchPoint dragVector = new TouchPoint();
    public PointF midPoint = new PointF();
    public PointF viewCenter = new PointF();// 中心点
    public TouchPoint firstPoint = new TouchPoint(0, 0);
    public TouchPoint secondPoint = new TouchPoint(0, 0);
    public TouchPoint lastTapPoint = new TouchPoint();
    public TouchPoint previousTapPoint = new TouchPoint();
    // 按下点与当前移动点，判断是否超出触发距离
    public TouchPoint pivotStart = new TouchPoint();
    public TouchPoint pivotEnd = new TouchPoint();

    /**
     * Starts at 1, so the ratio spacing / lastDistance has a nonzero divisor before the first
     * pinch sets it.
     */
    public float lastDistance = 1;// 两个手指之间的距离
    public float touchSlop = 10;// 触摸的最小触发距离
    public float doubleClickDistance = getResources().getDimension(R.dimen.double_click_distance);// 双击事件触发的最大区域
    /**
     * Scratch buffer for Matrix.getValues. Index 0 is the x scale; indexes 2 and 5 are the x and y
     * translation.
     */
    public float[] matrixValues = new float[9];
    public Matrix bitmapMatrix = new Matrix();
    /**
     * Base matrix for STATE_ZOOM. Each move rebuilds bitmapMatrix from it, so it must hold the
     * matrix from the start of the pinch.
     */
    public Matrix savedMatrix = new Matrix();

    public Bitmap bitmap;// 本View中要显示的图像
    public Bitmap originalBitmap;// 原图
    public Paint smoothPaint;
    public Paint paint;
    public Handler handler = new Handler();

    public boolean matrixInitialized = false;// 矩阵是否已初始化

    // 开始回弹标记
    public boolean animationPending;
    private long animStartTime = -1;
    /**
     * Per-millisecond increments set by startAnimation. animStepScale is left at 1 to mean no
     * scaling.
     */
    private float animStepX;
    private float animStepY;
    private float animStepScale;
    public Matrix animStartMatrix = new Matrix();// 动画的开始矩阵
    public Matrix animMatrix = new Matrix();// 动画矩阵
    public long animDuration = 300;// 动画持续的时间
    public boolean animating = false;// 是否处于动画中

    private RectF unitRect = new RectF(0, 0, 1, 1);//归一化的矩形
    /**
     * These three rects stay null until they are assigned. While any of them is null,
     * drawWaterMarker draws nothing and containsPoint returns false.
     */
    private RectF visibleRect = null; //当前可视矩形范围
    private RectF bitmapRect = null;//图片原始矩形范围
    private Rect srcRect = null;//图片srcRect
    private float alphaScale = 1.0f;//透明度放缩值

    public PictureBaseView(Context context) {
        super(context);
        initPaints();
    }

    public PictureBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;

        if (this.bitmap != null) {
            fitBitmap();
        }
        Debug.trace(TAG, ">>>width = " + w + " height=" + h);
    }

    private void initPaints() {
        smoothPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smoothPaint.setFilterBitmap(true);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);

        filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        filterPaint.setFilterBitmap(true);

        // Replaces the default of 10 with twice the platform's scaled touch slop for this context.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2;

    }

    /**
     * 设置要处理的图片
     *
     * @param bitmap 图片
     * @param resize 是否重置矩阵
     */
    public void setBitmap(Bitmap bitmap, boolean resize) {
        // An unavailable bitmap is ignored and the previous one is kept.
        if (!BitmapUtils.isAvailable(bitmap)) {
            return;
        }
        this.bitmap = bitmap;
        if (resize) {
            // scaledWidth and scaledHeight are seeded with the raw size, then overwritten by
            // fitBitmap.
            this.scaledWidth = this.bitmap.getWidth();
            this.scaledHeight = this.bitmap.getHeight();

            fitBitmap();
        }
        // postInvalidate lets this be called off the UI thread.
        postInvalidate();
    }

    /**
     * 设置原图
     *
     * @param bitmap 原图
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        if (!BitmapUtils.isAvailable(bitmap)) {
            return;
        }
        this.originalBitmap = bitmap;
    }

    protected void drawWaterMarker(Canvas canvas, Paint paint) {
        if (canDraw()) {
            // visibleRect becomes bitmapRect mapped through the current matrix, so the watermark
            // follows pans and zooms. containsPoint later tests against this same rect.
            visibleRect.set(bitmapRect);
            bitmapMatrix.mapRect(visibleRect);
            int alpha = -1;
            if (paint != null) {
                alpha = paint.getAlpha();
                // The paint's alpha is scaled by alphaScale for this draw only, then restored, so
                // the caller's paint is left as it was.
                paint.setAlpha((int) (alpha * alphaScale));
            }
            canvas.drawBitmap(scaledWaterMarker, srcRect, visibleRect, paint);
            if (paint != null) {
                paint.setAlpha(alpha);
            }
        }
    }

    private boolean canDraw() {
        return BitmapUtils.isAvailable(scaledWaterMarker) && bitmapRect != null && visibleRect != null && srcRect != null;
    }

    protected boolean containsPoint(float x, float y) {
        // The hit test uses visibleRect as of the last drawWaterMarker call.
        return canDraw() ? visibleRect.contains(x, y) : false;
    }

    public void disableTouch() {
        touchEnabled = false;
    }

    /**
     * Requires a non-null bitmap. It resets the matrix, scales it by fitScale and translates it so
     * the scaled image is centered. If viewWidth or viewHeight is still 0, the scale comes out as
     * 0; onSizeChanged refits once the view has a size.
     */
    public void fitBitmap() {
        //重置初始点
        bitmapMatrix.reset();

        float widthScale = viewWidth / (float) bitmap.getWidth();
        float heightScale = viewHeight / (float) bitmap.getHeight();

        // Decoration mode fills instead of fitting. Example: a 1080x1920 view with a 2000x1000
        // bitmap gives widthScale 0.54 and heightScale 1.92. In this wide case heightScale is
        // replaced by 1080 / 1000 = 1.08, so the image height matches the view width.
        if (fitDecoretion && bitmap.getHeight() != bitmap.getWidth()) {
            // Decided from the original heightScale, before the wide case replaces it.
            fitByWidth = widthScale > heightScale;
            if (bitmap.getHeight() > bitmap.getWidth()) {
                fitScale = Math.max(widthScale, heightScale);
            } else {
                heightScale = viewWidth / (float) bitmap.getHeight();
                fitScale = Math.max(heightScale, widthScale);
            }

        } else {
            // A plain fit takes the smaller scale so the whole image stays visible. For the
            // example above, fitScale is 0.54, giving 1080x540, and fitByWidth is true.
            fitByWidth = widthScale < heightScale;
            fitScale = Math.min(widthScale, heightScale);
        }
        // Keeps maxScale from ever being below the fit scale; when it has to be raised, zooming in
        // further is disabled.
        if (fitScale > maxScale) {
            maxScale = fitScale;
            allowZoomIn = false;
        }
        viewCenter.set(viewWidth / 2, viewHeight / 2);
        bitmapMatrix.postScale(fitScale, fitScale);
        scaledWidth = bitmap.getWidth() * fitScale;
        scaledHeight = bitmap.getHeight() * fitScale;
        baseWidth = scaledWidth;

        // 适应屏幕后的偏移量
        offsetX = viewWidth / 2f - scaledWidth / 2;
        offsetY = viewHeight / 2f - scaledHeight / 2;

        // In the example, offsetX = 540 - 540 = 0 and offsetY = 960 - 270 = 690, which centers the
        // image vertically.
        bitmapMatrix.postTranslate(offsetX, offsetY);
        matrixInitialized = true;
    }

    /**
     * 同步Matrix与它的数据，确保Matrix的数据与显示的图片相同
     */
    public void syncMatrixValues() {
        // Assumes the matrix has no rotation or skew, so index 0 alone is the scale.
        bitmapMatrix.getValues(matrixValues);
        currentX = matrixValues[2];
        currentY = matrixValues[5];
        currentScale = matrixValues[0];
        this.scaledWidth = bitmap.getWidth() * currentScale;
        this.scaledHeight = bitmap.getHeight() * currentScale;
        // The offsets describe where the image would sit if centered, not where it is; currentX
        // and currentY hold the actual position.
        offsetX = viewWidth / 2f - scaledWidth / 2;
        offsetY = viewHeight / 2f - scaledHeight / 2;
    }

    /**
     * 根据两个手指坐标计算其中点坐标
     *
     * @param point 存取结果的复用的Point类
     * @param event 产生当前事件的MotionEvent
     */
    public void calcMidPoint(PointF point, MotionEvent event) {
        try {
            // With a single pointer, getX(1) throws and the point keeps its previous value.
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }
    }

    /**
     * 根据手指的位置得到两指之间的距离
     *
     * @param event 一个MotionEvent 它有两个手指的坐标
     * @return 两指之间的距离
     */
    public float getSpacing(MotionEvent event) {
        float x, y;
        // Returned unchanged, as 1, when reading the second pointer throws.
        float sx = 1;
        try {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
            sx = (float) Math.sqrt(x * x + y * y);
        } catch (IllegalArgumentException e) {
        }
        return sx;
    }

    /**
     * 计算两点之间距离
     *
     * @param point1 触摸点1
     * @param point2 触摸点2
     * @return 两点之间的距离
     */
    public float getDistance(TouchPoint point1, TouchPoint point2) {
        return (float) Math.sqrt((point1.getX() - point2.getX()) * (point1.getX() - point2.getX())
                + (point1.getY() - point2.getY()) * (point1.getY() - point2.getY()));
    }

    /**
     * 用于使图片满足特定要求
     *
     * @param notWideFill 为true时不按视图尺寸铺满
     */
    public void adjustToBounds(boolean direct, boolean endAnim, float maxScale, boolean notWideFill) {
        // dScale is the fill factor used for recentring. tempScale brings currentScale back down
        // to this.maxScale, and is 1 when the scale is not above it.
        float dScale = 1;
        float tempScale = 0;
        boolean reset = false;
        // Example: maxScale 50 and currentScale 60 give tempScale 50 / 60 ≈ 0.83. Each snap delta
        // below is multiplied by it, so the move and the scale-back happen in one animation.
        if (currentScale >= this.maxScale) {
            // 图片放大后缩小到最大尺寸
            tempScale = this.maxScale / this.currentScale;
            reset = true;
        } else {
            tempScale = 1;
        }
        float dX = 0, dY = 0;

        // When zoomed out below 1, or when endAnim is set, the image is recentred on viewCenter.
        // Unless notWideFill is set, it is also scaled to fill the view width (if fitByWidth) or
        // the view height.
        if (currentScale < 1 || endAnim) {
            //如果是宽打高，宽度塞满，否则高度塞满
            if (fitByWidth) {
                if (this.scaledWidth > this.scaledHeight) {
                    if (!notWideFill) {// 算出图片宽度缩放到能填满屏幕宽度的缩放倍数
                        dScale = viewWidth / this.scaledWidth;
                    }
                    midPoint.set(viewCenter);
                    // Scaling by dScale about midPoint and then moving by the scaled offset puts
                    // the image centre on viewCenter. Example: centre x 540, currentX 100,
                    // scaledWidth 540, dScale 2. The image centre is 370, so dX = 170 * 2 = 340.
                    // Scaling moves the centre to 540 + 2 * (370 - 540) = 200, and adding 340
                    // gives 540.
                    dX = (midPoint.x - (currentX + scaledWidth / 2)) * dScale;
                    dY = (midPoint.y - (currentY + scaledHeight / 2)) * dScale;
                    startAnimation(dX, dY, dScale);
                } else {
                    //高打宽
                    if (!notWideFill) {
                        dScale = viewWidth / this.scaledWidth;
                    }
                    midPoint.set(viewCenter);
                    dX = (midPoint.x - (currentX + scaledWidth / 2)) * dScale;
                    dY = (midPoint.y - (currentY + scaledHeight / 2)) * dScale;
                    startAnimation(dX, dY, dScale);
                }
            } else {
                if (!notWideFill) {// 算出图片高度缩放到能填满屏幕高度的缩放倍数
                    dScale = viewHeight / this.scaledHeight;
                }
                midPoint.set(viewCenter);
                dX = (midPoint.x - (currentX + scaledWidth / 2)) * dScale;
                dY = (midPoint.y - (currentY + scaledHeight / 2)) * dScale;    
                startAnimation(dX, dY, dScale);
            }
            // Recentring takes the place of the maxScale reset below.
            reset = false;
            matrixInitialized = true;
        } else {
            // 图片宽高都不小于视图时，回弹到露出空白的边缘
            if ((offsetX <= 0 && offsetY <= 0)) {

                // Both offsets being non-positive means the image covers the view in both
                // directions. Any gap is closed by moving that edge back to the view border, or to
                // heightDiff from the top or bottom. Corners are checked before single edges, and
                // only the first match animates.
                if (currentX > 0 && currentY > heightDiff) {
                    dX = -currentX * tempScale;
                    dY = -(currentY - heightDiff) * tempScale;
                    reset = false;
                    startAnimation(dX, dY, tempScale);
                } else if (currentX > 0 && currentY + scaledHeight < viewHeight - heightDiff) {
                    dX = -currentX * tempScale;
                    dY = -(currentY + scaledHeight - (viewHeight - heightDiff)) * tempScale;
                    reset = false;
                    startAnimation(dX, dY, tempScale);

                } else if (currentX + scaledWidth < viewWidth && currentY > heightDiff) {
                    dX = -(currentX + scaledWidth - viewWidth) * tempScale;
                    dY = -(currentY - heightDiff) * tempScale;
                    reset = false;

                    startAnimation(dX, dY, tempScale);

                } else if (currentX + scaledWidth < viewWidth && currentY + scaledHeight < viewHeight - heightDiff) {
                    dX = -(currentX + scaledWidth - viewWidth) * tempScale;
                    dY = -(currentY + scaledHeight - (viewHeight - heightDiff)) * tempScale;
                    reset = false;

                    startAnimation(dX, dY, tempScale);

                } else if (currentX > 0) {
                    dX = -currentX * tempScale;
                    reset = false;
                    startAnimation(dX, dY, tempScale);
                } else if (currentX + scaledWidth < viewWidth) {
                    dX = -(currentX + scaledWidth - viewWidth) * tempScale;
                    reset = false;
                    startAnimation(dX, dY, tempScale);
                } else if (currentY > heightDiff) {
                    dY = -(currentY - heightDiff) * tempScale;
                    reset = false;
                    startAnimation(dX, dY, tempScale);
                } else if (currentY + scaledHeight < viewHeight - heightDiff) {
                    dY = -(currentY + scaledHeight - (viewHeight - heightDiff)) * tempScale;
                    reset = false;
                    startAnimation(dX, dY, tempScale);
                }

            }
            // 图片高度小于视图高度时，纵向回到居中位置
            if ((offsetX <= 0 && offsetY > 0)) {

                // Here the image is at least as wide as the view but shorter than it. It moves
                // back to offsetY vertically and has any horizontal gap closed. These three checks
                // are independent, so more than one of them can call startAnimation.
                if (currentY != offsetY && currentX <= 0 && currentX + scaledWidth >= viewWidth) {
                    dX = 0;
                    dY = -(currentY - offsetY) * tempScale;
                    reset = false;
                    startAnimation(dX, dY, tempScale);
                }
                if (currentX > 0) {
                    dX = -currentX * tempScale;
                    dY = -(currentY - offsetY) * tempScale;
                    reset = false;
                    startAnimation(dX, dY, tempScale);
                }
                if (currentX + scaledWidth < viewWidth) {
                    dX = -(currentX + scaledWidth - viewWidth) * tempScale;
                    dY = -(currentY - offsetY) * tempScale;
                    reset = false;
                    startAnimation(dX, dY, tempScale);
                }
            }

            // 图片宽度小于视图宽度时，横向回到居中位置
            if ((offsetY <= 0 && offsetX > 0)) {
                // The mirror case, for an image narrower than the view: it is centred horizontally
                // at offsetX and vertical gaps are closed against heightDiff.
                if (currentX != offsetX && currentY <= 0 && currentY + scaledHeight >= viewHeight) {
                    dX = -(currentX - offsetX) * tempScale;
                    dY = 0;
                    reset = false;
                    startAnimation(dX, dY, tempScale);
                }
                if (currentY > heightDiff) {
                    dX = -(currentX - offsetX) * tempScale;
                    dY = -(currentY - heightDiff) * tempScale;
                    reset = false;
                    startAnimation(dX, dY, tempScale);
                }
                if (currentY + scaledHeight < viewHeight - heightDiff) {
                    dX = -(currentX - offsetX) * tempScale;
                    dY = -(currentY + scaledHeight - (viewHeight - heightDiff)) * tempScale;
                    reset = false;
                    startAnimation(dX, dY, tempScale);
                }
            }
        }

        // reset is still true only when currentScale reached this.maxScale and no move above was
        // started, which includes the case where both offsets are positive. Then only the scale is
        // brought back to maxScale, about midPoint.
        if (reset) {
            dScale = this.maxScale / this.currentScale;
            startAnimation(0, 0, dScale);
        }
    }

    /**
     * 开启回弹动画
     *
     * @param dX     x轴移动距离
     * @param dY     y轴移动距离
     * @param dScale 缩放大小
     */
    public void startAnimation(float dX, float dY, float dScale) {
        // A zero move at scale 1 starts nothing and leaves the animation state untouched.
        if (dX == 0 && dY == 0 && dScale == 1) {
            return;
        }
        // Steps are per millisecond, so drawAnimated progresses linearly in time. With dScale 2
        // over 300 ms, animStepScale is 1/300 and the scale is 1.5 at 150 ms.
        animStepX = dX / animDuration;
        animStepY = dY / animDuration;

        animStepScale = 1;
        if (dScale != 1) {
            animStepScale = (dScale - 1) / animDuration;// 放大倍数
        }
        // The start matrix is saved and the target is applied to bitmapMatrix immediately; only
        // the drawing is interpolated. midPoint must not change until the animation ends, because
        // both this scale and drawAnimated pivot on it.
        animStartMatrix.set(bitmapMatrix);
        this.animationPending = true;
        animating = true;
        animStartTime = System.currentTimeMillis();

        bitmapMatrix.postScale(dScale, dScale, midPoint.x, midPoint.y);
        bitmapMatrix.postTranslate(dX, dY);
        postInvalidate();
    }

    /**
     * 复位动画参数和回弹标记
     */
    private void endAnimation() {
        // Also clears the tap tracking.
        animating = false;
        animationPending = false;
        animMatrix.reset();
        animStartMatrix.reset();
        resetTapState();
    }

    /**
     * 重置双击相关的信息记录
     */
    public void resetTapState() {
        tapCount = 0;
        lastTapTime = -1;
        previousTapTime = -1;
        lastTapPoint.setPosition(0, 0);
        previousTapPoint.setPosition(0, 0);
    }

    // 重置双击参数事件
    public Runnable resetTapTask = new Runnable() {

        @Override
        public void run() {
            resetTapState();
        }
    };

    /**
     * 多指操作的处理事件
     *
     * @param event 发生多指事件的MotionEvent
     */
    public void handleMultiTouch(MotionEvent event) {
        // Does nothing for a null event, disabled touch or STATE_SINGLE; STATE_NONE matches
        // neither branch below.
        if (event == null || !touchEnabled || touchMode == STATE_SINGLE) {
            return;
        }
        // STATE_ZOOM is absolute: each event rebuilds the matrix from savedMatrix, scaled about
        // midPoint by current spacing / lastDistance. lastDistance and midPoint are not updated in
        // this branch.
        if (touchMode == STATE_ZOOM) {
            resetTapState();
            // Marks the matrix as changed by the user since the last fit.
            matrixInitialized = false;
            float spacing = getSpacing(event);
            float tmpScale = spacing / lastDistance;

            bitmapMatrix.set(savedMatrix);
            bitmapMatrix.postScale(tmpScale, tmpScale, midPoint.x, midPoint.y);

        } else if (touchMode == STATE_MULTI) {
            // STATE_MULTI is incremental: each event pans by how far the finger midpoint moved and
            // scales by the spacing ratio since the previous event, then stores both values for
            // the next event.
            resetTapState();
            matrixInitialized = false;
            float spacing = getSpacing(event);
            float scale = spacing / lastDistance;
            PointF MovePoint = new PointF();
            calcMidPoint(MovePoint, event);

            float[] values = new float[9];
            // values[0] / fitScale is the zoom relative to the fitted size. At or below 0.5,
            // pinching inward (scale < 1) only pans. Example: fitScale 0.54 and values[0] 0.25
            // give 0.46, so further shrinking is ignored.
            bitmapMatrix.getValues(values);
            // getValues()将Matrix的值依次存入一个长度为9的float[]中，按照九个空格的顺序，分别放入[0][1][2],[3][4][5],[6][7][8]

            if (values[0] / fitScale > 0.5 || scale >= 1) {// 在普通的情况下也同时运用平移和缩放的距离增量
                bitmapMatrix.postTranslate(MovePoint.x - midPoint.x, MovePoint.y - midPoint.y);
                // The scale pivots on the previous midpoint, which midPoint still holds until the
                // end of this branch.
                bitmapMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
            } else {// 缩放已不足适应比例的一半且仍在缩小时，只平移
                bitmapMatrix.postTranslate(MovePoint.x - midPoint.x, MovePoint.y - midPoint.y);
            }
            lastDistance = spacing;
            midPoint.set(MovePoint);
        }
    }

    /**
     * 处理回弹动画的绘图
     *
     * @param Piliang 图片
     */
    public void drawAnimated(Canvas canvas, Bitmap Piliang, Paint drawPen) {
        if (animating) {
            animMatrix.set(animStartMatrix);
            // animMatrix is rebuilt from animStartMatrix on every frame, adding the elapsed-time
            // share of the total scale and move.
            long timeElapsed = System.currentTimeMillis() - animStartTime;
            if (timeElapsed <= animDuration) {
                if (animStepScale != 1) {
                    float scale = 1 + timeElapsed * animStepScale;
                    animMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                }
                float dX = timeElapsed * animStepX;
                float dY = timeElapsed * animStepY;
                animMatrix.postTranslate(dX, dY);
                canvas.drawBitmap(Piliang, animMatrix, drawPen);
                // Requests the next frame until animDuration has passed.
                invalidate();
            } else {
                // Once the time is up, the state is reset and bitmapMatrix is drawn; it already
                // holds the target transform.
                endAnimation();
                canvas.drawBitmap(Piliang, bitmapMatrix, drawPen);
            }
        } else {
            // With no animation running, the Piliang bitmap is drawn straight through
            // bitmapMatrix.
            animationPending = false;
            canvas.drawBitmap(Piliang, bitmapMatrix, drawPen);
        }
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public void setBitmapMatrix(Matrix matrix) {
        bitmapMatrix.reset();
        // Copies the given values, so later changes to matrix do not affect this view.
        bitmapMatrix.set(matrix);
    }

    public Matrix getBitmapMatrix() {
        // Returns the live matrix, so any change the caller makes alters what is drawn.
        return bitmapMatrix;
    }

    public Bitmap getScaledWaterMarker() {
        return scaledWaterMarker;
    }

    public void setIsFitDecoretion(boolean isFit) {
        this.fitDecoretion = isFit;
    }

    public void setHeightDiff(int heightDiff) {
        this.heightDiff = heightDiff;
    }
}
