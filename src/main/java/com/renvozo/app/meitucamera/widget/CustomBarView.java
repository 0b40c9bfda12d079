/*
 * A rounded-rectangle view that fills a background, can add a progress strip along the bottom
 * edge, and can stroke a border. Sizes and colours come from the CustomBarView styleable, with
 * fallback values. onDraw builds a new Paint each time, and while progress is shown it also builds
 * a new progress bitmap. The setters only store values, so a redraw must be triggered elsewhere
 * before a change appears.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.app.meitucamera.R;

public class CustomBarView extends View {

    private int progressBarHeight;
    private int radius;
    private int progressColor;
    private int backgroundColor;
    /**
     * Progress is a percentage. The strip is drawn only when the value is strictly between 0 and
     * 100 and progressShow is true.
     */
    private int progress;

    /**
     * Starts true, so the border is drawn until setSelected(false) is called.
     */
    private boolean selected = true;
    private int borderWidth;
    private int borderColor;
    private boolean progressShow;


    public CustomBarView(Context context) {
        this(context, null);
    }

    public CustomBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }


    private void initAttributes(Context context, AttributeSet attrs) {
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
        TypedArray typedArray = context
                .obtainStyledAttributes(attrs, R.styleable.CustomBarView);
        // These fallbacks are raw pixel values (6, 30 and 3 px below), not dp.
        progressBarHeight = typedArray
                .getDimensionPixelSize(R.styleable.CustomBarView_progressBarHeight, 6);
        radius = typedArray.getDimensionPixelSize(R.styleable.CustomBarView_radius, 30);
        progressColor = typedArray
                .getColor(R.styleable.CustomBarView_progressBarColor, 0xFFFFFFFF);
        backgroundColor = typedArray
                .getColor(R.styleable.CustomBarView_backgroundColor, 0xFF000000);
        progress = typedArray.getInt(R.styleable.CustomBarView_progress, 0);
        borderWidth = typedArray
                .getDimensionPixelSize(R.styleable.CustomBarView_borderWidth, 3);
        borderColor = typedArray.getColor(R.styleable.CustomBarView_borderColor, 0xFFFFFFFF);

        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setColor(backgroundColor);
        RectF rectF = new RectF(0f, 0f, width, height);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // At 0 or 100 no strip is drawn, only the background and the border.
        if (progress > 0 && progress < 100 && progressShow) {
            paint.setColor(progressColor);
            //用进度条的bitmap创建一个渲染器，按圆角矩形的形状填充
            paint.setShader(new BitmapShader(createProgressBitmap(width, height), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(rectF, radius, radius, paint);
        }
        if (selected) {
            // The shader is cleared so the border is stroked in plain borderColor and not with the
            // bitmap.
            paint.setShader(null);
            paint.setColor(borderColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            // Inset by half the stroke so the border stays inside the view. Integer division
            // applies: a width of 3 gives an inset of 1.
            canvas.drawRoundRect(new RectF(borderWidth / 2, borderWidth / 2, width - borderWidth / 2, height - borderWidth / 2), radius, radius, paint);
        }
    }

    //制作进度条形状的bitmap
    private Bitmap createProgressBitmap(int width, int height) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(output);
        paint.setColor(progressColor);
        canvas.drawRect(0, height - progressBarHeight, width * progress / 100f, height, paint);
        return output;
    }

    /**
     * No invalidate here, so the new value shows only on the next redraw.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public void setSelected(boolean selected) {
        // Stores the flag only in this class's field. super.setSelected is not called.
        this.selected = selected;
    }

    public void setProgressShow(boolean progressShow) {
        this.progressShow = progressShow;
    }
}
