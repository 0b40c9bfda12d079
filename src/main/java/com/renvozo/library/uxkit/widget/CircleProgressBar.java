/*
 * Draws a circular progress indicator: a faint track, either a ring or a filled disc, with a
 * progress arc on top that starts at twelve o'clock and sweeps clockwise. Both paints are derived
 * from one color by applyColors, which every setter that changes the color or the track type calls
 * before invalidating.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：底部是一圈（或一个圆盘）淡色轨道，上面是进度弧
 */
public class CircleProgressBar extends View {

    /** 轨道画成实心圆盘 */
    public static final int PATH_TYPE_FILL = 1;
    /** 轨道画成圆环 */
    public static final int PATH_TYPE_RING = 2;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int pathColor = Color.WHITE;
    private int pathType = PATH_TYPE_RING;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 2dp stroke shared by track and arc so the ring and the arc line up exactly.
        float stroke = 2 * getResources().getDisplayMetrics().density;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        applyColors();
    }

    /**
     * @param progress 0 - 100
     */
    public void setProgress(int progress) {
        // Out-of-range input is clamped; for example, 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setSurroundingPathColor(int color) {
        pathColor = color;
        applyColors();
        invalidate();
    }

    public void setSurroundingPathType(int type) {
        pathType = type;
        applyColors();
        invalidate();
    }

    private void applyColors() {
        trackPaint.setStyle(pathType == PATH_TYPE_FILL ? Paint.Style.FILL : Paint.Style.STROKE);
        // The track keeps the color's RGB with a third of its alpha; opaque white (alpha 255)
        // gives a track alpha of 85.
        trackPaint.setColor(Color.argb(Color.alpha(pathColor) / 3, Color.red(pathColor), Color.green(pathColor), Color.blue(pathColor)));
        progressPaint.setColor(pathColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the whole stroke inside the padded area instead of
        // clipping it at the edges.
        float inset = progressPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(oval, trackPaint);
        // -90 degrees is the top. The sweep is progress times 3.6 degrees, so 25 gives 90 degrees.
        // useCenter false draws an open arc without radii.
        canvas.drawArc(oval, -90, 360f * progress / 100f, false, progressPaint);
    }
}
