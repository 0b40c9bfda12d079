/*
 * Draws a rectangle outline with a fixed anti-aliased stroke of 3dp converted to pixels and a
 * color from the app resources. drawBorder stores new bounds and draws at once, while draw
 * repaints only the last stored rectangle, which stays empty until updateBorderRect or drawBorder
 * has run.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.res.R;

public class BorderDrawable extends Drawable{
    private static final String TAG = BorderDrawable.class.getSimpleName();

    private static final float strokeWidth = DensityUtil.dip2px(3.0F);

    /**
     * Read once when the class loads, so BaseApplication must already hold the application before
     * this class is first used.
     */
    private static final int borderColor = ContextCompat.getColor(BaseApplication.getApplication(), R.color.primary_red);

    private Rect borderRect = new Rect();

    private Paint borderPaint = new Paint();

    public BorderDrawable(){

        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(BorderDrawable.borderColor);
        borderPaint.setStrokeWidth(BorderDrawable.strokeWidth);

    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart);
    }

    public void updateBorderRect(Rect bounds){
        // The stroke is centered on the edge, so insetting by half of it keeps the stroke inside
        // the bounds: a 6px stroke turns (0,0,100,100) into (3,3,97,97).
        int half = (int) (borderPaint.getStrokeWidth() / 2);

        borderRect.set(bounds);
        borderRect.inset(half, half);
    }


    public void drawBorder(Canvas canvas, Rect bounds) {
        updateBorderRect(bounds);
        canvas.drawRect(borderRect, borderPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(borderRect, borderPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
