/*
 * Draws a horizontal bar of color swatches taken from a TypedArray and turns touches along it into
 * a selected index reported through ColorSelectListener. onSizeChanged fills in the swatch width
 * and x offset if they are still -1 and sets the rectangles that onDraw and onTouchEvent read. The
 * touch x position maps to an index. In preview mode 1 a thumb bitmap is drawn and a popup shows
 * the color; in mode 2 the selected swatch is drawn taller and rounded. In mode 1 the listener
 * hears onColorSelected on each index change during a move; in both modes it hears onColorSelected
 * and onTouchEnd on lift when an index is selected.
 */
package com.renvozo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.res.R;

/**
 * 文字文本色彩选择滑块控件
 */
public class TextColorPickerView extends View {
    /**
     * Swatch height used when itemHeight is still -1 at layout.
     */
    private static final int DEFAULT_ITEM_HEIGHT = DensityUtil.dip2px(7);
    /**
     * 默认的预览框模式
     */
    private int previewMode = 1;

    /**
     * 当前的色块需要突出的长度
     */
    private int magnifyHeight = 0;

    /**
     * 颜色数组
     */
    private TypedArray colorArray = null;

    /**
     * 色块画笔
     */
    private Paint colorPaint;

    /**
     * 当前选中的色块标记
     */
    private int colorIndex = -1;

    /**
     * 单个文本颜色色块的长度
     */
    private int itemWidth = -1;

    /**
     * 单个文本颜色色块的高度
     */
    private int itemHeight = -1;
    /**
     * 色带的长度和高度
     */
    private Rect itemRect = new Rect(0, 0, 0, 0);

    /**
     * 色带的长宽
     */
    private RectF barRect = new RectF(itemRect);

    /**
     * 突出色块的区域
     */
    private final RectF selectedRect = new RectF(itemRect);

    /**
     * 颜色块圆角
     */
    private final int cornerRadius = DensityUtil.dip2px(3);

    /**
     * 滑动时预览的窗口引用
     */
    private PopupWindow popup = null;
    /**
     * 提示显示的当前色块
     */
    private View previewView = null;
    /**
     * 提示显示的背景色块
     */
    private View previewBgView = null;

    /**
     * 提示的背景图片
     */
    private ImageView previewImage = null;


    /**
     * 预览的宽高
     */
    private final int previewWidth = DensityUtil.dip2px(30);
    /**
     * previewWidth is also subtracted from the view width when itemWidth is derived, and
     * previewHeight sets how far above the bar the popup sits.
     */
    private final int previewHeight = DensityUtil.dip2px(36);

    /**
     * 滑块距离顶边的距离
     */
    private final int thumbYOffset = DensityUtil.dip2px(5.5f);

    /**
     * 选中的事件监听器
     */
    private ColorSelectListener listener = null;

    /**
     * 当前色彩的预览框
     */
    private NinePatchDrawable frameDrawable = null;

    /**
     * 滑块的当前色块的起始X坐标偏移
     */
    private int itemXOffset = -1;
    /**
     * 当前滑块的Y偏移
     */
    private int itemYOffset = 0;

    /**
     * Decoded once in init; its width centres the initial thumb and its height shifts the popup
     * upward.
     */
    private Bitmap thumbBitmap = null;

    /**
     * Checked only on ACTION_DOWN; returning false there means the rest of that gesture is not
     * delivered to this view.
     */
    private boolean touchable = true;

    private final Paint thumbPaint = new Paint();

    /**
     * Thumb and popup x position: the distance from the bar's inner left edge plus half a swatch.
     */
    private float thumbX = 0;
    /**
     * Negative, so showAsDropDown places the popup above the view rather than below it.
     */
    private float thumbY = 0;

    /**
     * True while a finger is down; onDraw draws the thumb only in preview mode 1.
     */
    private boolean showingThumb = false;
    /**
     * 是否使用白色背景
     */
    private boolean whiteBgEdition = false;

    public TextColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorSelectListener getListener() {
        return listener;
    }

    public void setTouchable(boolean value) {
        touchable = value;
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    public void setWhiteBgEdition(boolean value) {
        whiteBgEdition = value;
    }

    /**
     * Hides the popup if one was created and stops drawing the thumb.
     */
    public void dismissPreview() {
        if (popup != null) popup.dismiss();
        showingThumb = false;
        invalidate();
    }

    /**
     * Returns 0 when no array is set or the index is outside 0 to length - 1, instead of reading
     * out of range.
     */
    public int getColorAt(int index) {
        if (colorArray == null || index <= -1 || index >= colorArray.length()) {
            return 0;
        }
        return colorArray.getColor(index, 0);
    }

    /**
     * Does not invalidate; -1 means nothing is selected.
     */
    public void setColorIndex(int index) {
        colorIndex = index;
    }

    /**
     * Values other than 1 and 2 are ignored.
     */
    public void setColorPreviewMode(int mode) {
        if (mode == 1 || mode == 2) {
            previewMode = mode;
        }
    }

    /**
     * A value set before layout stops onSizeChanged from deriving one.
     */
    public void setColorItemWidth(int value) {
        itemWidth = value;
    }

    public void setColorItemXOffset(int value) {
        itemXOffset = value;
    }

    public void setColorItemMagnifyHeight(int value) {
        magnifyHeight = value;
    }

    /**
     * Recycles the previous array, so each array handed in belongs to the view from then on.
     */
    public void setColorArray(TypedArray colors) {
        if (colorArray != null) {
            colorArray.recycle();
        }
        colorArray = colors;
    }

    /**
     * The default color array is loaded only outside edit mode, so the layout editor draws the
     * gray fallback.
     */
    private void init() {
        colorPaint = new Paint();
        colorPaint.setColor(0xffff0000);
        colorPaint.setAntiAlias(true);

        thumbPaint.setAntiAlias(true);
        thumbPaint.setFilterBitmap(false);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal);
        Debug.log("Morven", "Bitmap w:" + thumbBitmap.getWidth() + " h:" + thumbBitmap.getHeight());

        if (colorArray == null && !isInEditMode()) {
            colorArray = this.getContext().getResources().obtainTypedArray(R.array.img_text_colors);
        }
    }

    /**
     * Draws the first swatch as a rounded bar stretched by cornerRadius, then square middle
     * swatches that cover its right corners, then the last swatch with only its right corners
     * rounded.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (colorArray == null) {
            canvas.drawColor(0xff888888);
            return;
        }

        // draw all color item.
        barRect.left = itemXOffset;
        barRect.top = itemYOffset;
        barRect.right = barRect.left + itemWidth + cornerRadius;

        int color = 0;

        //first color item include corner
        color = colorArray.getColor(0, 0);
        // A color of 0 is not applied, so the paint keeps its previous color.
        if (color != 0) {
            colorPaint.setColor(color);
        }

        if (colorIndex == 0 && previewMode == 2) {
            selectedRect.left = barRect.left;
            selectedRect.right = selectedRect.left + itemWidth;
            canvas.drawRoundRect(selectedRect, 4.0f, 4.0f, colorPaint);
        } else {
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, colorPaint);
        }

        final int lastIndex = colorArray.length() - 1;
        // itemRect.left starts at the first swatch and advances by itemWidth before each middle
        // swatch is drawn, so with offset 16 and width 30 swatch 1 spans 46 to 76; after the loop,
        // itemRect.right is the left edge of the last swatch.
        itemRect.left = (int) barRect.left;
        //middle color item except first and last item.
        for (int i = 1; i < lastIndex; i++) {
            itemRect.left += itemWidth;
            itemRect.right = itemRect.left + itemWidth;
            color = colorArray.getColor(i, 0);
            colorPaint.setColor(color);
            if (i == colorIndex && previewMode == 2) {
                selectedRect.left = itemRect.left;
                selectedRect.right = itemRect.right;
                canvas.drawRoundRect(selectedRect, 4.0f, 4.0f, colorPaint);
            } else {
                canvas.drawRect(itemRect, colorPaint);
            }
        }


        // last color item include corner.
        canvas.save();
        color = colorArray.getColor(lastIndex, 0);
        colorPaint.setColor(color);
        if (colorIndex == lastIndex && previewMode == 2) {
            selectedRect.left = itemRect.right;
            selectedRect.right = selectedRect.left + itemWidth;
            canvas.drawRoundRect(selectedRect, 4.0f, 4.0f, colorPaint);
        } else {
            // Clips to the last swatch's own cell, then draws a rounded rectangle that starts
            // cornerRadius further left. The left rounded corners fall outside the clip, so only
            // the right end shows rounded.
            barRect.left = itemRect.right;
            barRect.right = barRect.left + itemWidth;
            canvas.clipRect(barRect);

            barRect.left = itemRect.right - cornerRadius;
            barRect.right = barRect.left + itemWidth + cornerRadius;
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, colorPaint);
        }
        // Drops the clip before the frame and thumb are drawn.
        canvas.restore();

        // draw frame.

        if (frameDrawable != null) {
            frameDrawable.draw(canvas);
        }

        if (showingThumb && previewMode == 1) {
            if (thumbBitmap != null) {
                canvas.drawBitmap(thumbBitmap, thumbX, thumbYOffset, thumbPaint);
            }
        }
    }

    /**
     * Lays out only if a color array exists. Values still at -1 are derived, while itemYOffset and
     * the rectangles are recomputed on every size change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (colorArray == null) return;

        final int colorCount = colorArray.length();

        if (itemWidth == -1) {
            // Example: a width of 330 px, a previewWidth of 30 px at density 1 and 10 colors give
            // an itemWidth of 30.
            itemWidth = (w - previewWidth) / colorCount;
        }

        if (itemHeight == -1) {
            itemHeight = DEFAULT_ITEM_HEIGHT;
        }

        //默认居中
        if (itemXOffset == -1) {
            // Centres the bar and shifts it 1 dp right: (330 - 300) / 2 + 1 = 16.
            itemXOffset = ((w - itemWidth * colorCount) >> 1) + DensityUtil.dip2px(1);
        }

        itemYOffset = (h - itemHeight) >> 1;

        itemRect.left = itemXOffset;
        itemRect.right = itemRect.left + itemWidth * colorCount + DensityUtil.dip2px(2);
        itemRect.top = itemYOffset;
        itemRect.bottom = itemYOffset + itemHeight;

        // The selected rectangle extends magnifyHeight above and below the bar, so a selected
        // swatch in mode 2 stands out.
        selectedRect.top = itemYOffset - magnifyHeight;
        selectedRect.bottom = itemYOffset + itemHeight + magnifyHeight;

        barRect.bottom = itemYOffset + itemHeight;

        if (frameDrawable != null) {
            frameDrawable.setBounds(itemRect);
            frameDrawable.setDither(true);
        }

        // The thumb starts centred on the bar's left edge.
        thumbX = itemXOffset - (thumbBitmap.getWidth() >> 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!touchable) return false;
                showingThumb = true;
                // The cast truncates toward zero, so a touch up to one swatch width left of the
                // bar still yields index 0: x 6 with offset 16 and width 30 gives -0.33, then 0.
                int index = (int) ((event.getX() - itemXOffset) / itemWidth);
                // Taken before updateSelection, which overwrites colorIndex.
                boolean isNewIndex = isNewIndex(index);
                if (updateSelection(index, (int) event.getX(), (int) event.getY())) {
                    if (isNewIndex && previewMode == 1) {
                        // show floating icon
                        showPreview(index);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dismissal goes through dismissHandler message 1, so the popup closes on a later
                // looper pass rather than inside this event.
                if (popup != null) dismissHandler.sendEmptyMessage(1);
                // The selection is reported on lift even if it did not change, followed by
                // onTouchEnd.
                if (listener != null && colorIndex > -1) {
                    listener.onColorSelected(this, colorIndex);
                    listener.onTouchEnd();
                }
                invalidate();
                showingThumb = false;
                break;
            case MotionEvent.ACTION_MOVE:
                showingThumb = true;
                index = (int) ((event.getX() - itemXOffset) / itemWidth);
                isNewIndex = isNewIndex(index);
                if (updateSelection(index, (int) event.getX(), (int) event.getY())) {
                    if (isNewIndex && previewMode == 1) {
                        // show floating icon.
                        if (listener != null && colorIndex > -1) {
                            listener.onColorSelected(this, colorIndex);
                        }
                        showPreview(index);
                    }
                    invalidate();
                }
                break;
            default:
                break;
        }

        return true;
    }

    private boolean isNewIndex(int colorIndex) {
        return colorIndex != this.colorIndex;
    }

    /**
     * Rejects indexes outside the array. For a valid index, colorIndex is updated before the x
     * check, so a touch left of the bar's inner edge still selects it but returns false and skips
     * the redraw. Example: x 100 with itemXOffset 16 and width 30 gives left 17 and thumbX = 83 +
     * 15 = 98.
     */
    private boolean updateSelection(int colorIndex, int x, int y) {
        if (colorArray == null || colorIndex >= colorArray.length() || colorIndex < 0) {
            return false;
        }

        if (isNewIndex(colorIndex)) {
            this.colorIndex = colorIndex;
        }
        int left = itemXOffset + DensityUtil.dip2px(1);
        x = x - left;
        if (x < 0) return false;

        x = x + (itemWidth >> 1);
        y = -(previewHeight + this.itemYOffset + thumbBitmap.getHeight() / 3 + this.itemHeight);
        thumbX = x;
        thumbY = y;

        return true;
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the view.
     */
    private final Handler dismissHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dismissPreview();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    };

    /**
     * Builds the popup on first use, choosing the layout by whiteBgEdition at that moment; the
     * popup is then reused for every later call.
     */
    private void showPreview(final int i) {
        if (popup == null) {
            View view;
            if (whiteBgEdition) {
                view = TextColorPickerView.inflate(this.getContext(), R.layout.img_text_color_preview_white_bg, null);
                previewImage = (ImageView) view.findViewById(R.id.preview_hover);
                previewBgView = view.findViewById(R.id.view_preview_color_bg);
            } else {
                view = TextColorPickerView.inflate(this.getContext(), R.layout.img_text_color_preview, null);
            }
            previewView = view.findViewById(R.id.view_preview_color);
            popup = new PopupWindow(view, previewWidth, previewHeight);
        }

        GradientDrawable gd = (GradientDrawable) previewView.getBackground();
        int color = getColorAt(i);
        gd.setColor(color);

        if (whiteBgEdition) {
            previewImage.setImageResource(R.drawable.show_color_bg_transparent);
            GradientDrawable tdp = (GradientDrawable) previewBgView.getBackground();
            // -1 is opaque white as an int. Other colors get a backing at alpha 77 of 255, and
            // white gets a light gray one.
            if (color != -1) {
                color = Color.argb(77, Color.red(color), Color.green(color), Color.blue(color));
            } else {
                color = Color.rgb(227, 227, 227);
            }
            tdp.setColor(color);
            previewBgView.setBackgroundDrawable(tdp);
        }

        previewView.setBackgroundDrawable(gd);

        // A popup that is already showing is moved with update and shifted a further 2.5 dp;
        // otherwise it is shown anchored to the view at thumbX and the negative thumbY.
        if (popup.isShowing()) {
            popup.update(this, (int) (thumbX + DensityUtil.dpToPxF(2.5f)), (int) thumbY, previewWidth, previewHeight);
        } else {
            popup.showAsDropDown(this, (int) thumbX, (int) thumbY);
        }
    }

    /**
     * 色彩事件回调
     */
    public interface ColorSelectListener {
        /**
         * Receives the picker and the chosen index, counted from 0 into the color array.
         */
        void onColorSelected(TextColorPickerView colorPicker, int select);

        void onTouchEnd();
    }
}
