/*
 * Builds a dimmed overlay with a transparent circular hole, a ring and pointer line around the
 * hole, and a tips bubble with a check image placed above or below it. Layout attributes give the
 * hole's top-left corner, the tips text, the tips side and the bubble's horizontal offset. The
 * inner MaskCircleView draws the overlay and records whether each press starts inside the hole.
 * The helper listener classes read and write the package-private fields pressedInside and
 * dismissedByLongClick and the two callbacks, and they share one 100 ms fade animator that ends by
 * setting the view GONE.
 */
package com.renvozo.meitupic.modularembellish.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.meitupic.modularembellish.R;

/**
 * 透明渐变的MaskView
 */
public class MaskView extends RelativeLayout {
    /**
     * Top-left corner of the hole's bounding square, in pixels in the circle view's coordinates;
     * the circle view reads both values and setCircleOrigin writes them.
     */
    private int circleLeft;
    private int circleTop;
    /**
     * Hole radius in pixels, fixed at 28 dp in the constructor.
     */
    private int circleRadius;
    /**
     * Holds a Position value, 0 for SHOW_TOP and 1 for SHOW_BOTTOM, matching the tipsShowPosition
     * attribute.
     */
    private int tipsShowPosition;
    /**
     * Distance in pixels from the bubble's left edge to the pointer line's left edge; getTipsLeft
     * subtracts it from the line's position.
     */
    private int textViewLeftToLine;
    /**
     * Set by the circle view on each ACTION_DOWN; it is true only when the press lands inside the
     * hole's bounding square.
     */
    boolean pressedInside = false;
    private String tipsText = "";
    private TextView tipsTextView;
    private ImageView checkImageView;
    private MaskCircleView innerCircleView;
    /**
     * How far the bubble is lifted above the pointer line on the top side, 60 dp; it is set
     * negative for the bottom side but is read only in the top case.
     */
    private int tipsOffset;

    public interface OnMaskViewClickListener {
        void onMaskViewClick(boolean fromCircle);
    }

    public interface OnMaskViewLongClickListener {
        void onMaskViewLongClick();
    }

    OnMaskViewClickListener clickListener;
    OnMaskViewLongClickListener longClickListener;

    /**
     * Set by a long press on the hole; the circle click listener checks it so that the same press
     * does not also fade the mask.
     */
    boolean dismissedByLongClick = false;

    public MaskView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setClickable(true);
        // tipsShowPosition must be read before the circle view is built, because that view's
        // constructor uses it to set tipsOffset.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaskView);
        this.circleLeft = typedArray.getDimensionPixelSize(R.styleable.MaskView_roundLeft, 0);
        this.circleTop = typedArray.getDimensionPixelSize(R.styleable.MaskView_roundTop, 0);
        this.tipsText = typedArray.getString(R.styleable.MaskView_tipsText);
        this.tipsShowPosition = typedArray.getInteger(R.styleable.MaskView_tipsShowPosition, Position.SHOW_TOP.getValue());
        // Defaults to 72 dp when the attribute is absent.
        this.textViewLeftToLine = typedArray.getDimensionPixelOffset(R.styleable.MaskView_textViewLeftToLine, dpToPx(context, 72));
        typedArray.recycle();
        circleRadius = dpToPx(context, 28);
        innerCircleView = new MaskCircleView(context, attrs);
        tipsTextView = new TextView(context);
        tipsTextView.setId(R.id.mask_view_text_id);
        checkImageView = new ImageView(context);
        checkImageView.setImageResource(R.drawable.tips_right);
        checkImageView.setId(R.id.mask_view_check_id);
        tipsTextView.setBackgroundResource(R.drawable.tips_bg);
        tipsTextView.setPadding(dpToPx(context, 18), 0, dpToPx(context, 60), 0);
        tipsTextView.setGravity(Gravity.CENTER_VERTICAL);
        tipsTextView.setTextColor(Color.WHITE);
        tipsTextView.setText(tipsText);
        // The children must be added before setCirclePosition, which casts and edits their
        // LayoutParams; a view gets LayoutParams only when it is added to a parent.
        addView(innerCircleView);
        addView(tipsTextView);
        addView(checkImageView);
        setCirclePosition(circleLeft, circleTop);
        // Alpha runs from 1 to 0 over 100 ms; both click listeners start this one instance, and
        // onAnimationEnd hides the view.
        final ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(100);
        animator.addUpdateListener(AlphaUpdateListener.create(this));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the fade reaches 0, this hides the mask and, through the override below,
                // its text and circle views.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        checkImageView.setOnClickListener(CheckClickListener.create(this, animator));
        innerCircleView.setOnClickListener(CircleClickListener.create(this, animator));
        innerCircleView.setOnLongClickListener(CircleLongClickListener.create(this));
    }

    /**
     * Applies the same visibility to the tips text and the circle view; the fade's end listener
     * and the long-click listener both hide the mask through this method.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        tipsTextView.setVisibility(visibility);
        innerCircleView.setVisibility(visibility);
    }

    public void setTipsText(String text) {
        if (tipsTextView != null) {
            tipsTextView.setText(text);
        }
    }

    /**
     * Moves the hole to (x, y) in pixels and places the bubble by margins taken from getTipsLeft
     * and getTipsTop; the check image is pinned to the bubble's top-right corner, so it follows.
     * Example at density 2: x=100 gives a hole center of 156, and with a 20 px wide line and the
     * default 144 px offset, the bubble's left margin is 156-10-144=2.
     */
    public void setCirclePosition(int x, int y) {
        if (innerCircleView != null) {
            innerCircleView.setCircleOrigin(x, y);
            LayoutParams layoutParams = (LayoutParams) tipsTextView.getLayoutParams();
            layoutParams.setMargins(innerCircleView.getTipsLeft(), innerCircleView.getTipsTop(),
                    0, 0);
            tipsTextView.setLayoutParams(layoutParams);
            LayoutParams checkImageViewLayoutParams = (LayoutParams) checkImageView.getLayoutParams();
            checkImageViewLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.mask_view_text_id);
            checkImageViewLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.mask_view_text_id);
            checkImageView.setLayoutParams(checkImageViewLayoutParams);
        }
    }

    /**
     * Returns twice the radius, which is 28 dp converted to pixels, times two.
     */
    public int getInnerCircleWidth() {
        return innerCircleView.getCircleDiameter();
    }

    public void setOnMaskViewClickListener(OnMaskViewClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnMaskViewLongClickListener(OnMaskViewLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Only stores the value; the bubble moves at the next setCirclePosition call.
     */
    public void setTipsTextLeftToLine(int left) {
        this.textViewLeftToLine = left;
    }

    /**
     * Updates the side and the bubble lift together; the bubble moves only at the next
     * setCirclePosition call, while the line's side changes on the circle view's next draw.
     */
    public void setTipsShowPosition(Position position) {
        this.tipsShowPosition = position.getValue();
        tipsOffset = dpToPx(getContext(), position == Position.SHOW_TOP ? 60 : -60);
    }

    /**
     * Scales by display density and rounds to the nearest pixel by adding 0.5 before truncating:
     * 28 dp at density 1.5 gives 42.5, which truncates to 42.
     */
    @SuppressWarnings("SameParameterValue")
    private static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Child view that draws the overlay and hit-tests presses; it reads and writes the outer
     * view's hole position, radius and tips fields directly.
     */
    private class MaskCircleView extends View {
        private Paint paint;
        private Bitmap circleBitmap;
        private Bitmap lineBitmap;
        private Bitmap flippedLineBitmap;
        private int circleOffset;
        private int arrowGap;

        private MaskCircleView(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The software layer gives this view its own bitmap, so the DST_OUT circle clears
            // pixels within that layer and leaves the hole transparent.
            this.setLayerType(LAYER_TYPE_SOFTWARE, null);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            circleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tips_circle);
            lineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tips_line);
            Matrix matrix = new Matrix();
            // The pointer line rotated 180 degrees, drawn when the tips sit below the hole.
            matrix.postRotate(180);
            flippedLineBitmap = Bitmap.createBitmap(lineBitmap, 0, 0,
                    lineBitmap.getWidth(), lineBitmap.getHeight(), matrix, true);
            // Used to center the ring on the hole: a 140 px ring around a 56 px radius gives 14,
            // so the ring's center lands at circleLeft - 14 + 70 = circleLeft + 56.
            circleOffset = (circleBitmap.getWidth() / 2) - circleRadius;
            // The pointer line is pushed 1 dp into the hole's edge so that the line and the ring
            // meet without a gap.
            arrowGap = dpToPx(context, 1);
            // tipsOffset is set here from the position known at construction; setTipsShowPosition
            // updates it.
            if (isShowTop()) {
                tipsOffset = dpToPx(context, 60);
            } else {
                tipsOffset = dpToPx(context, -60);
            }
        }

        private boolean isShowTop() {
            return tipsShowPosition == Position.SHOW_TOP.getValue();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only ACTION_DOWN updates the flag, so a press keeps the result from where it
                    // began; the event then goes to View's own handling, which fires the click and
                    // long-click listeners.
                    pressedInside = isTouchInCircle(event);
                    break;
            }
            return super.onTouchEvent(event);
        }

        /**
         * Tests the hole's bounding square, not the circle, with strict bounds: with circleLeft
         * 100 and radius 56, x must lie strictly between 100 and 212.
         */
        private boolean isTouchInCircle(MotionEvent event) {
            return circleLeft < event.getX() && event.getX() < circleLeft + (
                    circleRadius * 2) && circleTop < event.getY() && event.getY()
                    < circleTop + (circleRadius * 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Dim the whole view, then punch a transparent hole where the circle is
            canvas.drawColor(0x80000000);
            // The hole is centered at (circleLeft + r, circleTop + r), which is the center of the
            // square that the hit test checks.
            canvas.drawCircle(circleLeft + circleRadius, circleTop + circleRadius, circleRadius,
                    paint);
            canvas.drawBitmap(circleBitmap, circleLeft - circleOffset, circleTop - circleOffset,
                    null);
            // On the top side, the line's bottom sits arrowGap inside the hole's top edge; on the
            // bottom side, the flipped line starts arrowGap above the hole's bottom edge. Both are
            // centered on the hole's x using the unflipped width, which the 180-degree rotation
            // keeps.
            if (isShowTop()) {
                canvas.drawBitmap(lineBitmap,
                        circleLeft + circleRadius - (lineBitmap.getWidth() / 2),
                        circleTop - lineBitmap.getHeight() + arrowGap, null);
            } else {
                canvas.drawBitmap(flippedLineBitmap,
                        circleLeft + circleRadius - (lineBitmap.getWidth() / 2),
                        circleTop + (circleRadius * 2) - arrowGap, null);
            }
            super.onDraw(canvas);
        }

        private void setCircleOrigin(int x, int y) {
            circleLeft = x;
            circleTop = y;
            // Redraws so that the hole moves; setCirclePosition follows this call with the
            // bubble's new margins.
            invalidate();
        }

        private int getTipsLeft() {
            // The pointer line's left x minus textViewLeftToLine, so the bubble starts that far to
            // the left of the line.
            return circleLeft + circleRadius - (lineBitmap.getWidth() / 2) - textViewLeftToLine;
        }

        private int getTipsTop() {
            // Top case: the pointer line's top minus tipsOffset, so the bubble's top sits 60 dp
            // above the line. Bottom case: the bubble's top starts where the flipped line ends,
            // one line height below the hole minus arrowGap.
            return isShowTop() ? circleTop - lineBitmap.getHeight() + arrowGap - tipsOffset :
                    circleTop + (circleRadius * 2) + lineBitmap.getHeight() - arrowGap;
        }

        private int getCircleDiameter() {
            return circleRadius * 2;
        }
    }

    /**
     * The integer values match the tipsShowPosition attribute read in the constructor.
     */
    public enum Position {
        SHOW_TOP(0),
        SHOW_BOTTOM(1);
        private int value;

        Position(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
    }

}
