/*
 * Draws a small filled circle near the left edge of a TextView, vertically centered and on top of
 * the text. While blinking is true the dot stays visible; otherwise each onDraw calls
 * updateBlinkState, which flips visibility every 500 ms, so the dot alternates only while
 * something keeps redrawing the view, since startBlinking's postInvalidate is the only redraw this
 * class requests.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvozo.library.util.device.DensityUtil;

public class TwinkleTextView extends TextView {

    private final static String TAG = TwinkleTextView.class.getSimpleName();

    private int viewWidth;
    private int viewHeight;

    private float radius;
    private Paint paint;

    private volatile long lastBlinkTime = 0;
    private boolean blinkVisible = true; //初始化之后就显示点

    private boolean blinking = false;

    private int circleX = 0;//圆心的横坐标

    public TwinkleTextView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The circle center sits 13.5 dp from the left; the one- and two-argument constructors
        // reach this setup through the three-argument one.
        circleX = DensityUtil.dip2px(13.5f);
        initPaint();
    }

    public TwinkleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circleX = DensityUtil.dip2px(13.5f);
        initPaint();
    }

    public TwinkleTextView(Context context) {
        this(context, null);
    }

    public TwinkleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        // Holds 6 dp, but onDraw passes radius / 2, so the drawn dot is 3 dp in radius.
        radius = DensityUtil.dip2px(6.0f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#fc4865"));

        //初始化闪烁计时
        lastBlinkTime = System.currentTimeMillis();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public void stopBlinking() {
        blinking = false;
    }

    public void startBlinking() {
        blinking = true;
        // Resets the dot to visible and requests a redraw; postInvalidate may be called from any
        // thread.
        blinkVisible = true;
        postInvalidate();
    }

    /**
     * Flips blinkVisible when at least 500 ms have passed since the last flip and returns the
     * result, so each call may change state.
     */
    public boolean updateBlinkState() {
        long time = System.currentTimeMillis();
        if (time - lastBlinkTime >= 500) { //500ms闪烁频率
            blinkVisible = !blinkVisible;
            lastBlinkTime = time;
        }
        return blinkVisible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //blinking=true,一直显示，不闪；
        if (blinking || updateBlinkState()) {
            // The center y is half the measured height, using integer division.
            canvas.drawCircle(circleX, viewHeight / 2, radius / 2, paint);
        }

    }

}
