/*
 * ImageView that draws a fixed background image of stops with a draggable thumb bitmap over it,
 * letting the user pick one of count positions. onSizeChanged derives the spacing between stops
 * and the thumb's vertical offset. After that, the Matrix translation and selectedRect track the
 * thumb, and onDraw paints the bitmap at the Matrix position. Touches jump to a tapped stop,
 * follow the finger while dragging and snap to a band on release. Each of these reports to
 * OnCheckedPositionListener, which must be set before the view is touched.
 */
package com.renvozo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.renvozo.res.R;

/**
 * <p/>
 * 拖动滚动View
 *
 */
public class ChooseThumbView extends ImageView {
    private boolean layoutDone = false;

    private int viewWidth = 0;
    private int viewHeight = 0;
    private Bitmap thumbBitmap = null;
    private int offsetY;
    private float translateX;
    private int thumbWidth = 0;
    private int thumbHeight = 0;
    /**
     * Horizontal travel of the thumb, the width minus the thumb width; dividing by it turns a drag
     * position into a fraction from 0 to 1.
     */
    private float maxOffset;
    /**
     * Scale of the thumb image relative to a height of 48, used for the padding and to nudge the
     * thumb at the right end.
     */
    float density;
    /**
     * Thumb-sized rectangle at the first stop; offsetting it by i * step gives the hit area of
     * stop i.
     */
    private RectF trackRect;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    float touchX;
    float touchY;
    private long downTime;
    private int position = 0;
    /**
     * Horizontal distance between neighbouring stops; stays 0 until the first size change.
     */
    private float step = 0;
    public OnCheckedPositionListener checkedListener = null;
    private Matrix matrix;
    /**
     * Bounds of the thumb at its current stop, used to tell whether a press landed on the thumb.
     */
    private RectF selectedRect;
    private boolean hasNone ;
    /**
     * Number of stops: 4 for the variant with a none background, otherwise 5.
     */
    private int count;

    public ChooseThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // none
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChooseThumbView);
        hasNone = a.getBoolean(R.styleable.ChooseThumbView_hasNone, false);
        a.recycle();

        // 设置背景和个数

        if (hasNone) {
            count = 4;
            setImageResource(R.drawable.thumbviewbackwithnone);
        } else {
            count = 5;
            setImageResource(R.drawable.thumbviewback);
        }

        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.thumbviewthumb);

        // Example: a 96 px tall thumb gives density 2, so the padding below is 24 px on the left
        // for the variant without none.
        density = thumbBitmap.getHeight() / 48.0f;
        thumbWidth = thumbBitmap.getWidth();
        thumbHeight = thumbBitmap.getHeight();

        matrix = new Matrix();

        if (!hasNone) {
            setPadding((int) (12 * density), 0, 0, 0);
        } else {
            setPadding((int) (6 * density), 0, (int) (2 * density), 0);
        }
    }

    public int getmPosition() {
        return position;
    }

    /**
     * Moves the thumb without calling the listener; before layout step is 0, so the thumb is drawn
     * at the left until onSizeChanged recomputes from position.
     */
    public void setmPosition(int mPosition) {
        if (position == mPosition) return;
        position = mPosition;
        matrix.setTranslate(position * step, offsetY);
        selectedRect = new RectF(position * step, offsetY, position * step + thumbWidth, offsetY + thumbHeight);
        invalidate();
    }

    public OnCheckedPositionListener getOnCheckedPositionListener() {
        return checkedListener;
    }

    public void setOnCheckedPositionListener(OnCheckedPositionListener listener) {
        checkedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        // The wanted size is the background drawable's own size, limited by the parent's measure
        // spec.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!layoutDone) {
            viewWidth = w;
            viewHeight = h;
            // Centres the thumb vertically inside the view.
            offsetY = (viewHeight - thumbHeight) / 2;
            maxOffset = viewWidth - thumbWidth;
            translateX = position * step;

            // Example: width 500, thumb 100 and 5 stops give step 100, so the stops sit at x = 0,
            // 100, 200, 300 and 400.
            step = (viewWidth - thumbWidth) / (count - 1.0f);
            matrix.setTranslate(position * step, offsetY);
            trackRect = new RectF(0, offsetY, thumbWidth, offsetY + thumbHeight);
            selectedRect = new RectF(position * step, offsetY, position * step + thumbWidth, offsetY + thumbHeight);

            layoutDone = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // super draws the background image, and the thumb is painted on top at the Matrix
        // translation.
        canvas.drawBitmap(thumbBitmap, matrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                touchX = event.getX();
                touchY = event.getY();
                downTime = System.currentTimeMillis();
                // A press on the thumb only records the touch for a possible drag; a press on
                // another stop moves the thumb there at once.
                if (selectedRect.contains(touchX, touchY)) {// 触摸到Thumb
                } else {// 没有触摸到Thumb
                    for (int i = 0; i < count; i++) {
                        RectF stopRect = new RectF(trackRect);
                        stopRect.offset(i * step, 0);
                        if (stopRect.contains(touchX, touchY)) {
                            matrix.setTranslate(i * step, offsetY);
                            selectedRect.set(position * step, offsetY, position * step + thumbWidth, offsetY + thumbHeight);
                            invalidate();
                            position = i;
                            break;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // On release the view snaps by splitting the width into count equal bands and
                // using the last recorded touchX. With width 500 and 5 stops, touchX 230 falls in
                // band 2 and snaps to x = 200. Touches left of 0 go to the first stop, and touches
                // right of the width go to the last.
                for (int i = 0; i < count; i++) {
                    if ((i == 0 && touchX <= 0) ||
                            (touchX > viewWidth * i / (float) count && touchX <= viewWidth * (i + 1) / (float) count) ||
                            (i == count - 1 && touchX > viewWidth)) {
                        if (i < count - 1) {
                            matrix.setTranslate(i * step, offsetY);
                        } else {
                            // The last stop is shifted right by 2 * density px.
                            matrix.setTranslate(i * step + 1 * density * 2, offsetY);
                        }
                        selectedRect.set(i * step, offsetY, i * step + thumbWidth, offsetY + thumbHeight);
                        position = i;
                        checkedListener.onPositionChecked(i);
                        invalidate();
                        break;
                    }
                }
                // Called on every release or cancel, after any onPositionChecked.
                checkedListener.onTouchUp();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves within 100 ms of the press are ignored, so a quick tap keeps touchX at the
                // press point and snaps there on release.
                long tempTime = System.currentTimeMillis() - downTime;
                if (tempTime > 100) {
                    touchX = event.getX();
                    touchY = event.getY();

                    // Within half a thumb of either edge, the thumb is pinned to that end.
                    if (touchX <= 0 + thumbWidth / 2) {
                        matrix.setTranslate(0, offsetY);
                        translateX = 0;
                    } else if (touchX >= viewWidth - thumbWidth / 2) {
                        matrix.setTranslate(viewWidth - thumbWidth + 1 * density * 2, offsetY);
                        translateX = viewWidth - thumbWidth;
                    } else {
                        matrix.setTranslate(touchX - thumbWidth / 2, offsetY);
                        translateX = touchX - thumbWidth / 2;
                    }
                    // Example: width 500, thumb 100 and touchX 250 give translateX 200 and
                    // maxOffset 400, so the listener gets 0.5; the two ends give 0 and 1.
                    checkedListener.onPositionDragging(translateX / maxOffset);
                    invalidate();
                }
                break;
            }
        }
        // Consumes every event, including the press, so the view keeps receiving the move and up
        // events of the gesture.
        return true;
    }

    public interface OnCheckedPositionListener {
        void onTouchUp();

        void onPositionDragging(float dx);

        void onPositionChecked(int position);
    }
}
