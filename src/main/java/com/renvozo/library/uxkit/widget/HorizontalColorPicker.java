/*
 * Lays out a row of equal-width color blocks loaded from a TypedArray and lets the user pick one
 * by touching or dragging across it. The touched block becomes colorIndex. In magnify preview mode
 * that block is drawn taller by magnifyHeight, and onMeasure reserves room for it. The listener
 * gets onTextColorChanged whenever the index changes during a gesture and onTextColorSelected when
 * the finger lifts.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 一排横向的颜色块，手指所在的颜色被选中（放大显示）
 */
public class HorizontalColorPicker extends View {

    public static final int DEFAULT_ITEM_HEIGHT = 60;
    /** 选中项放大显示 */
    public static final int PREVIEW_MODE_MAGNIFY = 2;

    public interface OnTextColorChangedListener {
        void onTextColorChanged(HorizontalColorPicker view, int colorIndex);

        void onTextColorSelected();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Empty until setColorArray is called; while empty, touches are ignored and getCurrentColor
     * returns 0.
     */
    private int[] colors = new int[0];
    private int colorIndex;
    private int previewMode;
    private int itemWidth = 60;
    private int itemHeight = DEFAULT_ITEM_HEIGHT;
    private int magnifyHeight;
    private int xOffset;
    private OnTextColorChangedListener listener;

    public HorizontalColorPicker(Context context) {
        super(context);
    }

    public HorizontalColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorArray(TypedArray array) {
        colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, 0);
        }
        // Recycles the caller's TypedArray, so the caller must not use it after this call.
        array.recycle();
        invalidate();
    }

    public int getColorCount() {
        return colors.length;
    }

    public int getColorAt(int index) {
        // The index must lie between 0 and getColorCount() - 1; there is no range check here.
        return colors[index];
    }

    public int getCurrentColor() {
        return colors.length == 0 ? 0 : colors[colorIndex];
    }

    public void setColorIndex(int index) {
        // Unlike a touch, this neither clamps the index nor notifies the listener; getCurrentColor
        // expects the index to be within the loaded colors.
        colorIndex = index;
        invalidate();
    }

    public void setColorPreviewMode(int mode) {
        previewMode = mode;
        invalidate();
    }

    public void setColorItemWidth(int width) {
        itemWidth = width;
        requestLayout();
    }

    public void setColorItemHeight(int height) {
        itemHeight = height;
        requestLayout();
    }

    public void setColorItemMagnifyHeight(int height) {
        magnifyHeight = height;
        requestLayout();
    }

    public void setColorItemXOffset(int offset) {
        xOffset = offset;
        invalidate();
    }

    public void setListener(OnTextColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Desired width is the offset plus all blocks; for example, 8 colors of 60px after a 10px
        // offset ask for 490px. The parent's spec may still override it.
        int width = resolveSize(xOffset + itemWidth * colors.length, widthMeasureSpec);
        int height = resolveSize(itemHeight + magnifyHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int bottom = getHeight();
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            boolean magnified = i == colorIndex && previewMode == PREVIEW_MODE_MAGNIFY;
            // Blocks share the bottom edge. Only the selected block, and only in
            // PREVIEW_MODE_MAGNIFY, extends upward by magnifyHeight; the default previewMode 0
            // magnifies nothing.
            int top = bottom - itemHeight - (magnified ? magnifyHeight : 0);
            int left = xOffset + i * itemWidth;
            canvas.drawRect(left, top, left + itemWidth, bottom, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here also means the rest of the gesture is not delivered to this view.
        if (colors.length == 0 || itemWidth <= 0) {
            return false;
        }
        // Maps x to a block, then clamps so drags past either end select the first or last block.
        // For example, x 135 with offset 10 and width 60 gives (135 - 10) / 60 = 2.
        int index = (int) ((event.getX() - xOffset) / itemWidth);
        index = Math.max(0, Math.min(colors.length - 1, index));
        // The listener fires only on a change, so dragging within one block reports it once.
        if (index != colorIndex) {
            colorIndex = index;
            invalidate();
            if (listener != null) {
                listener.onTextColorChanged(this, index);
            }
        }
        // Selection is confirmed on lift even when the index did not change during the gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.onTextColorSelected();
        }
        return true;
    }
}
