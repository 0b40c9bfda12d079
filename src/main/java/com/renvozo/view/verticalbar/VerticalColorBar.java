/*
 * Turns a vertical seek bar into a color picker over a fixed eight-color gradient. Each
 * constructor runs init, which builds evenly spaced stops, installs a gradient track drawable,
 * listens to its own progress and prepares a swatch popup. While the user drags, progress becomes
 * a 0..1 position, colorAt blends the neighboring colors, the listener gets the color and the
 * popup follows the thumb; releasing the thumb dismisses the popup. The shader and colorAt share
 * the same colors and stops arrays.
 */
package com.renvozo.view.verticalbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.renvozo.framework.R;

public class VerticalColorBar extends VerticalSeekBar implements SeekBar.OnSeekBarChangeListener {

    private int previewWidth;
    private int previewHeight;
    private int cornerRadius;
    private int popupOffsetX;
    private int popupOffsetY;
    /**
     * maxHeight is how far, in pixels, the popup rises between position 0 and position 1;
     * strokeWidth is the outline width used in onDraw.
     */
    private int maxHeight;
    private int strokeWidth;

    private PopupWindow previewPopup = null;
    private View previewView = null;

    private float[] stops;
    private OnColorChangeListener colorListener;

    /**
     * colorAt and the shader index this array together with stops, so the two arrays must keep the
     * same length.
     */
    private final int[] colors = new int[]{Color.argb(255, 255, 7, 214), Color.argb(255, 1, 87, 254),
            Color.argb(255, 2, 255, 163), Color.argb(255, 1, 255, 55), Color.argb(255, 228, 255, 1),
            Color.argb(255, 252, 45, 1), Color.argb(255, 7, 0, 0), Color.argb(255, 255, 255, 255)};

    public VerticalColorBar(Context context) {
        super(context);
        init();
    }

    public VerticalColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalColorBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        colorListener = listener;
    }

    /**
     * With null resources only the stops are built, and there is no drawable, listener or popup,
     * so updatePreview returns early.
     */
    private void init() {
        initStops();
        Resources resources = getResources();
        if (resources != null) {
            previewWidth = resources.getDimensionPixelSize(R.dimen.vertical_color_bar_preview_width);
            previewHeight = resources.getDimensionPixelSize(R.dimen.vertical_color_bar_preview_height);
            maxHeight = resources.getDimensionPixelSize(R.dimen.vertical_color_bar_max_height);
            strokeWidth = resources.getDimensionPixelSize(R.dimen.vertical_color_bar_stroke);

            // These offsets put the popup to the left of the bar by its width plus the gap. They
            // also lift it by half its height plus the stroke, so at position 0 it centers near
            // the bar's bottom edge.
            popupOffsetX = -previewWidth - resources
                    .getDimensionPixelSize(R.dimen.distance_between_vertical_bar_and_preview);
            popupOffsetY = -previewHeight / 2 - resources
                    .getDimensionPixelSize(R.dimen.vertical_color_bar_stroke);
            ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {

                @Override
                public Shader resize(int width, int height) {
                    LinearGradient lg = new LinearGradient(0, 0, width, height, colors, stops,
                            Shader.TileMode.REPEAT);
                    return lg;
                }
            };
            PaintDrawable paint = new PaintDrawable();
            paint.setShape(new RectShape());
            cornerRadius = resources.getDimensionPixelSize(R.dimen.vertical_color_bar_radius);
            paint.setCornerRadius(cornerRadius);
            paint.setShaderFactory(sf);
            setProgressDrawable(paint);
            setOnSeekBarChangeListener(this);
            initPreview();
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p = new Paint();
        p.setColor(0xffffffff);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(strokeWidth);
        p.setAntiAlias(true);
        float left, top, right, bottom;
        // Insetting by half the stroke keeps the whole outline inside the view.
        left = top = strokeWidth / 2.0f;
        bottom = getMeasuredHeight() - strokeWidth / 2.0f;
        right = getMeasuredWidth() - strokeWidth / 2.0f;
        canvas.drawRoundRect(new RectF(left, top, bottom, right), cornerRadius, cornerRadius, p);
    }

    /**
     * With eight colors, stop i is i/7. The last stop is forced to exactly 1 so that rounding
     * cannot leave positions just under 1 without a stop.
     */
    private void initStops() {
        if (colors != null) {
            int colorCount = colors.length;
            stops = new float[colorCount];
            for (int i = 0; i < colorCount; i++) {
                if (i == colorCount - 1) {
                    stops[i] = 1.0f;
                } else {
                    stops[i] = (1f / (colorCount - 1)) * i;
                }
            }
        }
    }

    private void initPreview() {
        View previewLayout = inflate(getContext(), R.layout.vertical_color_bar_preview_layout, null);
        previewView = previewLayout.findViewById(R.id.bar_preview_color);
        previewPopup = new PopupWindow(previewLayout, previewWidth, previewHeight);
    }

    /**
     * For position 0.5, the first stop at or above it is 4/7 (about 0.571) and the previous one is
     * 3/7 (about 0.429). normalize gives 0.5, so the result is the even mix of colors[3] and
     * colors[4]. Positions at or below 0 give the first color.
     */
    public int colorAt(float position) {
        if (position >= 1.0f) {
            return colors[colors.length - 1];
        }
        int color = -1;
        for (int i = 0; i < stops.length; i++) {
            if (position <= stops[i]) {
                if (i == 0) {
                    // First
                    color = colors[0];
                } else {
                    // Between this color and the previous color
                    color =
                            blendColors(colors[i - 1],
                                    colors[i],
                                    normalize(position, stops[i - 1], stops[i]));
                }
                break;
            }
        }
        return color;
    }

    public float normalize(float val, float lo, float hi) {
        return (val - lo) / (hi - lo);
    }

    /**
     * Each channel is interpolated and rounded by adding 0.5 before truncating, so red 10 to 20 at
     * ratio 0.25 gives 13; alpha is always 255.
     */
    public int blendColors(int color1, int color2, float ratio) {
        int r = (int) (Color.red(color1) + ((Color.red(color2) - Color.red(color1)) * ratio + 0.5));
        int g = (int) ((Color.green(color2) - Color.green(color1)) * ratio + 0.5 + Color.green(color1));
        int b = (int) ((Color.blue(color2) - Color.blue(color1)) * ratio + 0.5 + Color.blue(color1));
        return Color.argb(255, r, g, b);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes made while isTouching reports true produce a color; progress 30 of max 100
        // gives position 0.3.
        if (isTouching()) {
            final float position = (float) progress / (float) getMax();
            final int color = colorAt(position);

            // This is posted, so the popup moves after this callback returns, by which time the
            // listener below already has the color.
            post(new Runnable() {

                @Override
                public void run() {
                    updatePreview(position, color);
                }
            });
            if (colorListener != null) {
                colorListener.onColorChanged(color);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dismissPreview();
    }

    /**
     * Dismissal is skipped unless the context is an Activity that is not finishing and, from API
     * 17 where isDestroyed exists, not destroyed.
     */
    public void dismissPreview() {
        post(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                if (!(context instanceof Activity)) {
                    return;
                }

                Activity activity = (Activity) context;
                if (!activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed())
                        && previewPopup != null) {
                    previewPopup.dismiss();
                }
            }
        });
    }

    /**
     * The preview view's background must be a GradientDrawable for the cast below. The popup rises
     * by maxHeight times position, e.g. 200 px at 0.5 with maxHeight 400; the first call shows it
     * and later calls only move it.
     */
    private void updatePreview(float position, int color) {
        if (previewPopup == null || previewView == null) {
            return;
        }
        ((GradientDrawable) previewView.getBackground()).setColor(color);
        final int offsetY = (int) (popupOffsetY - maxHeight * position);

        if (previewPopup.isShowing()) {
            previewPopup.update(this,
                    popupOffsetX,
                    offsetY,
                    previewWidth,
                    previewHeight);
        } else {
            previewPopup.showAsDropDown(this, popupOffsetX, offsetY);
        }
    }


    public interface OnColorChangeListener {
        void onColorChanged(int color);
    }
}
