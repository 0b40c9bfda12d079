/*
 * Draws a download button on top of a ProgressBar: a rounded background chosen by a numeric
 * status, then a caption centred over it. showDownload, setDownloadingProgress and showApply set
 * status to 0, 1 and 2 and take the caption text and colour from resources. onDraw reads that
 * status on every pass, while onMeasure sizes the view to the caption plus padding whenever the
 * parent does not fix both sides. One Paint is shared by background and text drawing, so each
 * drawing step resets colour and style before use.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.renvozo.res.R;

public class DownloadingProgressBarWithText extends ProgressBar {
    private String text;
    /**
     * -1 as an ARGB int is opaque white, which is used when no textColor attribute is given.
     */
    private int textColor = -1;
    /**
     * In pixels, and passed straight to Paint.setTextSize.
     */
    private int textSize = 20;
    private Paint paint;
    private int paddingHorizontal = 0;
    private int paddingVertical = 0;
    /**
     * Stays -1 until a show method runs. onDraw draws no background for -1 or 1, so only what
     * ProgressBar itself draws shows.
     */
    private int status = -1;
    private Resources resources;
    /**
     * radius and strokeWidth are only read from attributes, so the one-argument constructor leaves
     * both at 0.
     */
    private int radius;
    private int strokeWidth;

    public DownloadingProgressBarWithText(Context context) {
        super(context);
        init(context, null);
    }

    public DownloadingProgressBarWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DownloadingProgressBarWithText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Uses ProgressBar sizing when there is no caption or when both dimensions are exact.
        // Otherwise each side that is not fixed is the caption's bounds plus padding on both
        // sides; for example, text bounds of 80x24 with padding 16 and 8 give 112x40.
        if (TextUtils.isEmpty(getText()) || (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            Rect bounds = new Rect();
            paint.getTextBounds(getText(), 0, getText().length(), bounds);
            int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : bounds.width() + paddingHorizontal * 2;
            int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : bounds.height() + paddingVertical * 2;
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float roundRadius;
        // Status 0 draws a white rounded fill with a coloured outline, and status 2 draws a solid
        // coloured rounded fill. Other values add nothing over ProgressBar's own drawing.
        switch (status) {
            case 0:
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);
                paint.setColor(resources.getColor(R.color.white));
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, paint);

                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setAntiAlias(true);
                paint.setColor(resources.getColor(R.color.c_fd4965));

                // A stroke is centred on its path, so insetting the rectangle by half the width
                // keeps the outline inside the view; with strokeWidth 4 the rectangle runs from 2
                // to width-2.
                roundRadius = strokeWidth / 2.0F;
                canvas.drawRoundRect(new RectF(roundRadius, roundRadius, getWidth() - roundRadius, getHeight() - roundRadius), radius, radius, paint);
                break;
            case 2:
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(resources.getColor(R.color.c_fd4965));
                paint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, paint);
                break;
            default:
                break;
        }
        if (text != null) {
            Rect bounds = new Rect();
            // Colour and FILL are reset here because the background branch may have left the
            // shared paint coloured differently or in STROKE style.
            paint.setColor(textColor);
            paint.setStyle(Paint.Style.FILL);
            paint.getTextBounds(text, 0, text.length(), bounds);
            // Centres the text's measured bounds rather than its baseline. With width 200 and
            // bounds spanning x 1..81 (centreX 41), x is 59; with height 60 and bounds spanning y
            // -30..0 (centreY -15), the baseline y is 45.
            int x = (getWidth() / 2) - bounds.centerX();
            int y = (getHeight() / 2) - bounds.centerY();
            canvas.drawText(text, x, y, paint);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        paint = new Paint();
        resources = context.getResources();
        if (attrs != null) {
            // Attributes are only read when the view is inflated with an attribute set, and the
            // TypedArray is recycled once every value has been copied out.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DownloadingProgressBarWithText);
            textColor = typedArray.getColor(R.styleable.DownloadingProgressBarWithText_textColor, textColor);
            text = typedArray.getString(R.styleable.DownloadingProgressBarWithText_text);
            // A missing textSize falls back to 20 pixels, while a missing radius or stroke falls
            // back to a dimension resource.
            textSize = typedArray.getDimensionPixelSize(R.styleable.DownloadingProgressBarWithText_textSize, 20);

            paddingHorizontal = typedArray.getDimensionPixelSize(R.styleable.DownloadingProgressBarWithText_padding_left_and_right, paddingHorizontal);
            paddingVertical = typedArray.getDimensionPixelSize(R.styleable.DownloadingProgressBarWithText_padding_top_and_bottom, paddingVertical);
            radius = typedArray.getDimensionPixelSize(R.styleable.DownloadingProgressBarWithText_radius, resources.getDimensionPixelOffset(R.dimen.meitu_material_center__sticker_radius));
            strokeWidth = typedArray.getDimensionPixelSize(R.styleable.DownloadingProgressBarWithText_stroke, resources.getDimensionPixelOffset(R.dimen.meitu_material_center__sticker_stroke));
            typedArray.recycle();
        }
        // Applied after parsing, so instances created in code start with the defaults and inflated
        // ones start with the parsed values.
        paint.setColor(textColor);
        paint.setTextSize(textSize);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // requestLayout is needed because onMeasure sizes the view from the caption's bounds.
        requestLayout();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // The paint must change too, because measuring and drawing read the size from the paint
        // rather than from the field.
        paint.setTextSize(textSize);
    }

    public void showDownload() {
        status = 0;
        setText(resources.getString(R.string.meitu_material_center__material_download));
        setTextColor(resources.getColor(R.color.c_fd4965));
        invalidate();
    }

    public void showApply() {
        status = 2;
        setText(resources.getString(R.string.meitu_material_center__material_apply));
        setTextColor(resources.getColor(R.color.white));
        invalidate();
    }

    /**
     * Status 1 draws no custom background, so ProgressBar's own progress drawing shows behind the
     * white caption; the value goes to setProgress unchanged.
     */
    public void setDownloadingProgress(int progress) {
        status = 1;
        setText(resources.getString(R.string.meitu_material_center__action_downloading));
        setTextColor(resources.getColor(R.color.white));
        setProgress(progress);
    }

    public int getStatus() {
        return status;
    }
}
