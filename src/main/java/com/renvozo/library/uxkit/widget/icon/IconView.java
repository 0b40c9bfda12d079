/*
 * Displays an icon glyph as single-line, centered white text that auto-sizes to fit, and outlines
 * the view with a stroked rectangle while it is selected. setSelected triggers a redraw so that
 * onDraw adds or drops the border on top of the text.
 */
package com.renvozo.library.uxkit.widget.icon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 图标：调用方给的是字符串资源（图标字形），居中显示它的文字；选中时加一圈边框
 */
public class IconView extends TextView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IconView(Context context) {
        this(context, null);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.parseColor("#FD4965"));
        setGravity(Gravity.CENTER);
        setMaxLines(1);
        setTextColor(Color.WHITE);
        // Text size steps by 1sp between 4sp and 14sp to fit the view's bounds.
        setAutoSizeTextTypeUniformWithConfiguration(4, 14, 1, TypedValue.COMPLEX_UNIT_SP);
    }

    public void setIconRes(int resId) {
        setText(resId);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Redraws so that onDraw reflects the new selection state.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // Insets by half the stroke so the whole border stays inside the view; at density 2
            // the 4px stroke is inset by 2px.
            float half = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        }
    }
}
